package com.telberix.agreement.liteOrm.entity;

import java.io.Serializable;

/**
 * A cloud-video download: the device, the chosen span (ms) and the play list folder its
 * fragments come from. videoFragments is a JSON list of the fragment ids (their begin values).
 * videoFragmentPaths, errorFragments and isMergeSuccess are worked out again on each check
 * (DownloaderWrapper.loadVideoCacheAndCheckFile) and are not stored.
 */
public class VideoDownloadItem implements Serializable {
    public String cid;
    public long videoBeginTime;
    public long videoEndTime;
    public String videoHttpPrefix;
    public String videoFragments;
    public String videoFragmentPaths;
    public String errorFragments;
    public boolean isMergeSuccess;

    public VideoDownloadItem() {
    }

    @Override
    public String toString() {
        return "VideoDownloadItem{" +
                "cid='" + cid + '\'' +
                ", videoBeginTime=" + videoBeginTime +
                ", videoEndTime=" + videoEndTime +
                ", videoFragments=" + videoFragments +
                ", isMergeSuccess=" + isMergeSuccess +
                '}';
    }
}
