// Stand-in for com.lzy.okserver.download.DownloadTask (OkServer download library), which no
// package registry this build uses serves. Downloads one URL into a file with okhttp3 on a small
// thread pool, keeping its Progress (recorded through DownloadManager) and telling its listeners
// on the main thread. The file is named after the task tag. Only the members the app calls.
package com.lzy.okserver.download;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.GetRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class DownloadTask implements Runnable {

    private static final String TAG = "DownloadTask";
    private static final int THREADS = 3;
    private static final long NOTIFY_INTERVAL_MS = 300;
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(THREADS, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "okdownload");
            thread.setDaemon(true);
            return thread;
        }
    });

    public Progress progress;

    private final Map<Object, DownloadListener> listeners = new ConcurrentHashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Call call;
    private boolean cancelled;

    public DownloadTask(String tag, GetRequest<File> request) {
        progress = new Progress();
        progress.tag = tag;
        progress.url = request.getUrl();
        // Unlike the OkServer library, which takes the file name from the server's response
        // headers or the URL when none is set, this stub names the file after the tag and adds
        // only the URL's extension.
        progress.fileName = fileNameFor(tag, request.getUrl());
    }

    /** A task for a download recorded earlier. */
    public DownloadTask(Progress progress) {
        this.progress = progress;
        if (progress.fileName == null) {
            progress.fileName = fileNameFor(progress.tag, progress.url);
        }
    }

    /** The tag with characters unsafe in a file name replaced, and the URL's extension. */
    private static String fileNameFor(String tag, String url) {
        String name = tag.replaceAll("[^A-Za-z0-9._-]", "_");
        String path = url == null ? "" : url.replaceAll("[?#].*$", "");
        String last = path.substring(path.lastIndexOf('/') + 1);
        int dot = last.lastIndexOf('.');
        return dot > 0 ? name + last.substring(dot) : name;
    }

    public DownloadTask register(DownloadListener listener) {
        listeners.put(listener.tag, listener);
        return this;
    }

    public void unRegister(String tag) {
        listeners.remove(tag);
    }

    public synchronized DownloadTask save() {
        if (!cancelled) {
            DownloadManager.getInstance().replace(progress);
        }
        return this;
    }

    /**
     * Queues the download. A task already waiting or loading is left alone; a finished task whose
     * file is still there only reports that it is finished.
     */
    public synchronized DownloadTask start() {
        if (cancelled || progress.status == Progress.WAITING || progress.status == Progress.LOADING) {
            return this;
        }
        if (progress.status == Progress.FINISH && progress.filePath != null && new File(progress.filePath).exists()) {
            final File file = new File(progress.filePath);
            post(new Event() {
                @Override
                public void tell(DownloadListener listener) {
                    listener.onFinish(file, progress);
                }
            });
            return this;
        }
        progress.status = Progress.WAITING;
        progress.exception = null;
        save();
        post(new Event() {
            @Override
            public void tell(DownloadListener listener) {
                listener.onStart(progress);
            }
        });
        EXECUTOR.execute(this);
        return this;
    }

    /** Stops the download for good, without touching its record; OkDownload.removeTask uses it. */
    public synchronized void cancel() {
        cancelled = true;
        if (call != null) {
            call.cancel();
        }
    }

    @Override
    public void run() {
        Call current;
        File file;
        synchronized (this) {
            if (cancelled) {
                return;
            }
            File folder = new File(progress.folder);
            if (!folder.exists() && !folder.mkdirs()) {
                Log.e(TAG, "cannot make folder " + folder);
            }
            file = new File(folder, progress.fileName);
            progress.filePath = file.getAbsolutePath();
            progress.status = Progress.LOADING;
            // Each run starts the file again from byte zero and overwrites it. The OkServer
            // library instead resumes a partial download with an HTTP Range request from the bytes
            // it already has; this stub never sends one, so a paused or failed download is fetched
            // again in full.
            progress.currentSize = 0;
            progress.fraction = 0;
            save();
        }
        try {
            Request request = new Request.Builder().url(progress.url).get().build();
            synchronized (this) {
                if (cancelled) {
                    return;
                }
                call = OkGo.getInstance().getOkHttpClient().newCall(request);
                current = call;
            }
            try (Response response = current.execute()) {
                ResponseBody body = response.body();
                if (!response.isSuccessful() || body == null) {
                    throw new IOException("HTTP " + response.code() + " for " + progress.url);
                }
                progress.totalSize = body.contentLength();
                download(body.byteStream(), file);
            }
            synchronized (this) {
                if (cancelled) {
                    return;
                }
                progress.totalSize = progress.currentSize;
                progress.fraction = 1f;
                progress.status = Progress.FINISH;
                save();
            }
            final File done = file;
            post(new Event() {
                @Override
                public void tell(DownloadListener listener) {
                    listener.onFinish(done, progress);
                }
            });
        } catch (IOException | RuntimeException e) {
            synchronized (this) {
                if (cancelled) {
                    return;
                }
                Log.e(TAG, "download " + progress.tag + " failed: " + e);
                progress.exception = e;
                progress.status = Progress.ERROR;
                save();
            }
            post(new Event() {
                @Override
                public void tell(DownloadListener listener) {
                    listener.onError(progress);
                }
            });
        }
    }

    private void download(InputStream in, File file) throws IOException {
        long lastNotify = 0;
        try (InputStream input = in; OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                progress.currentSize += n;
                if (progress.totalSize > 0) {
                    progress.fraction = (float) progress.currentSize / progress.totalSize;
                }
                long now = System.currentTimeMillis();
                if (now - lastNotify >= NOTIFY_INTERVAL_MS) {
                    lastNotify = now;
                    save();
                    post(new Event() {
                        @Override
                        public void tell(DownloadListener listener) {
                            listener.onProgress(progress);
                        }
                    });
                }
            }
        }
    }

    private interface Event {
        void tell(DownloadListener listener);
    }

    private void post(final Event event) {
        if (listeners.isEmpty()) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener listener : listeners.values()) {
                    event.tell(listener);
                }
            }
        });
    }
}
