/*
 * Plays an SD card video whose local path and display name arrive as intent extras: a missing path
 * is reported as status 1, otherwise the name becomes the title and the path is played.
 */
package com.prinono.netcam.activity.device.cloud.mvp;

import android.content.Intent;
import android.util.Log;

import com.telberix.agreement.msgpack.bean.MsgCidData;

public class SDVideoModel extends BaseVideoModel {
    private MsgCidData device;

    public SDVideoModel(VideoPlayerContact.PlayerPresent present) {
        super(present);
    }

    @Override
    public void process(Intent intent) {
        String path = intent.getStringExtra("path");
        String name = intent.getStringExtra("name");

        if (path == null) {
            Log.e("SDVideoModel", "qwe path is null");
            present.onUrlReady(1, null);
        } else {
            present.getPlayerView().setTitle(name);
            present.onUrlReady(0, path);
        }
    }
}
