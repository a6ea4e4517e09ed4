// Stand-in for com.lzy.okgo.model.Progress (OkGo HTTP library), which no package registry this
// build uses serves. The state of one download, kept by its task and recorded by DownloadManager.
// Only the members the app calls.
package com.lzy.okgo.model;

public class Progress {

    public static final int NONE = 0;
    public static final int WAITING = 1;
    public static final int LOADING = 2;
    public static final int PAUSE = 3;
    public static final int ERROR = 4;
    public static final int FINISH = 5;

    public String tag;
    public String url;
    public String folder;
    public String fileName;
    public String filePath;
    public volatile float fraction;
    public volatile long totalSize = -1;
    public volatile long currentSize;
    public volatile int status = NONE;
    public volatile Throwable exception;

    @Override
    public String toString() {
        return "Progress{tag=" + tag + ", status=" + status + ", fraction=" + fraction
                + ", " + currentSize + "/" + totalSize + ", filePath=" + filePath + "}";
    }
}
