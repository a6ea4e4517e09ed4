// Stand-in for com.lzy.okserver.download.DownloadListener (OkServer download library), which no
// package registry this build uses serves. Told of one task's progress on the main thread; tag
// names the listener within its task. Only the members the app calls.
package com.lzy.okserver.download;

import com.lzy.okgo.model.Progress;

import java.io.File;

public abstract class DownloadListener {

    public final Object tag;

    public DownloadListener(Object tag) {
        this.tag = tag;
    }

    public abstract void onStart(Progress progress);

    public abstract void onProgress(Progress progress);

    public abstract void onError(Progress progress);

    public abstract void onFinish(File file, Progress progress);
}
