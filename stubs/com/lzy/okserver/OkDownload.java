// Stand-in for com.lzy.okserver.OkDownload (OkServer download library), which no package registry
// this build uses serves. Keeps the download tasks of this run by tag and the folder new ones save
// into; the downloading itself is DownloadTask's, with okhttp3. Only the members the app calls.
package com.lzy.okserver;

import android.os.Environment;

import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okserver.download.DownloadTask;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class OkDownload {

    private static OkDownload instance;

    private final Map<String, DownloadTask> taskMap = new ConcurrentHashMap<>();
    private volatile String folder;

    public static synchronized OkDownload getInstance() {
        if (instance == null) {
            instance = new OkDownload();
        }
        return instance;
    }

    /** A new task for the tag, or the one this run already has for it. */
    public static DownloadTask request(String tag, GetRequest<File> request) {
        OkDownload okDownload = getInstance();
        synchronized (okDownload) {
            DownloadTask task = okDownload.taskMap.get(tag);
            if (task == null) {
                task = new DownloadTask(tag, request);
                task.progress.folder = okDownload.getFolder();
                okDownload.taskMap.put(tag, task);
            }
            return task;
        }
    }

    /** The task of this run for progress.tag, or a new one taking up the recorded progress. */
    public static DownloadTask restore(Progress progress) {
        OkDownload okDownload = getInstance();
        synchronized (okDownload) {
            DownloadTask task = okDownload.taskMap.get(progress.tag);
            if (task == null) {
                if (progress.folder == null) {
                    progress.folder = okDownload.getFolder();
                }
                task = new DownloadTask(progress);
                okDownload.taskMap.put(progress.tag, task);
            }
            return task;
        }
    }

    public DownloadTask getTask(String tag) {
        return taskMap.get(tag);
    }

    public Map<String, DownloadTask> getTaskMap() {
        return taskMap;
    }

    /** Stops the task and forgets it; its record in DownloadManager stays. */
    public synchronized DownloadTask removeTask(String tag) {
        DownloadTask task = taskMap.remove(tag);
        if (task != null) {
            task.cancel();
        }
        return task;
    }

    /** Where new tasks save; by default a "download" folder in external storage. */
    public void setFolder(String folder) {
        this.folder = folder;
    }

    private String getFolder() {
        String current = folder;
        if (current == null) {
            current = new File(Environment.getExternalStorageDirectory(), "download").getAbsolutePath();
        }
        return current;
    }
}
