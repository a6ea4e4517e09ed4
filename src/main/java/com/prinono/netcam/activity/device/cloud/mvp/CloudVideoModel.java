/*
 * Resolves a cloud recording passed in the intent to its local download path and reports that path
 * to the presenter as status 0, after setting the title from the recording's begin and end times.
 * A missing item is reported as status 1.
 */
package com.prinono.netcam.activity.device.cloud.mvp;

import android.content.Intent;

import com.telberix.agreement.device.DevicePropsManager;
import com.telberix.agreement.liteOrm.entity.VideoDownloadItem;
import com.telberix.agreement.msgpack.bean.MsgCidData;
import com.telberix.agreement.utils.TimeUtils;
import com.prinono.netcam.util.DownloaderWrapper;
import com.ys.module.log.LogUtils;

public class CloudVideoModel extends BaseVideoModel {


    private VideoDownloadItem videoDownloadItem;

    private MsgCidData device;

    public CloudVideoModel(VideoPlayerContact.PlayerPresent present) {
        super(present);
    }


    @Override
    public void process(Intent intent) {
        videoDownloadItem = (VideoDownloadItem) intent.getSerializableExtra("download_item");
        if (videoDownloadItem == null) {
            LogUtils.e("CloudVideoPlayerActivity:download item is null");
            // Status 1 makes the presenter show the no-video toast and close the screen.
            present.onUrlReady(1, null);
        } else {
            device = DevicePropsManager.getInstance().getCidDataByCid(videoDownloadItem.cid);
            // The path is derived from the item and passed on unchanged; whether the file exists
            // is not checked here.
            String localPath = DownloaderWrapper.getCloudVideoDownloadPath(videoDownloadItem);
            present.getPlayerView().setTitle(TimeUtils.getCloudDownloadTime(videoDownloadItem.videoBeginTime, videoDownloadItem.videoEndTime));
            present.onUrlReady(0, localPath);
        }
    }
}
