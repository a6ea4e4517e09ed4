/*
 * Groups the three interfaces of the player screen: the view renders and closes, the presenter
 * drives one model per video type, and a model turns the launching intent into a status and URL
 * through onUrlReady.
 */
package com.prinono.netcam.activity.device.cloud.mvp;

import android.content.Context;
import android.content.Intent;

public class VideoPlayerContact {

    public interface PlayerPresent {
        void init(Intent intent);

        void onUrlReady(int status, String url);

        PlayerView getPlayerView();

        void moveFileTo();

        void onPause();

        void onResume();

        void onDestory();

    }

    public interface PlayerView {

        void initVIew(int type);

        void palyUrl(String url, boolean isSingleIFrame);

        String getString(int res_id);

        void finish();

        Context getContext();

        void toggleVerticalVideoBar();

        void setTitle(String title);

    }

    public interface PlayerModel {
        void process(Intent intent);
    }


}
