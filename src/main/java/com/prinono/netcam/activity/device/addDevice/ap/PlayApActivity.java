/*
 * Screen for a camera reached through its own hotspot. init titles the bar with the "ssid" extra
 * and wires a back action and a settings action. The settings action reads the cid from the static
 * P2PMgt.apDevice and opens DeviceSettingActivity for a result.
 */
package com.prinono.netcam.activity.device.addDevice.ap;

import android.content.Intent;
import android.view.View;

import butterknife.BindView;

import com.cylan.publicApi.JniPlay;
import com.drabeto.P2PMgt;
import com.telberix.agreement.utils.Utils;
import com.prinono.netcam.R;
import com.prinono.netcam.activity.base.BaseSessionActivity;
import com.prinono.netcam.activity.device.DeviceSettingActivity;
import com.prinono.netcam.activity.device.view.VideoContainer;
import com.prinono.netcam.widget.VideoViewFactory;
import com.ys.module.titlebar.TitleBar;

public class PlayApActivity extends BaseSessionActivity {

    private VideoViewFactory factory;

    public static final int TO_SET_DEVICE = 0x01;

    @BindView(R.id.tb_title)
    TitleBar tb_title;
    @BindView((R.id.container))
    VideoContainer container;
    private String cid;

    @Override
    protected void init() {
        final String ssid = getIntent().getStringExtra("ssid");
        // setting
        tb_title.setRightImage(R.mipmap.ico_device_setting);
        tb_title.setTitleTop(false);
        tb_title.setTitle(ssid);
        // The left arrow behaves exactly like the system back key.
        tb_title.setCallback(new TitleBar.LeftCallback() {
            @Override
            public void leftClick(View leftView) {
                onBackPressed();
            }
        });
        tb_title.setRightCallback(new TitleBar.RightCallback() {
            @Override
            public void rightClick(View rightView) {
                // The camera on this hotspot; the result comes back tagged TO_SET_DEVICE, with cid
                // passed as "CIDINFO".
                cid = P2PMgt.apDevice.cid;
                startActivityForResult(new Intent(PlayApActivity.this, DeviceSettingActivity.class).putExtra("CIDINFO", cid), TO_SET_DEVICE);
            }
        });
    }


    /**
     * true starts JNI factory media receive with a fresh value from Utils.getRandom(10000, 20000);
     * false stops it.
     */
    private void startVideo(boolean isOpen) {
        if (isOpen) {
            JniPlay.StartFactoryMediaRecv(Utils.getRandom(10000, 20000));
        } else {
            JniPlay.StopFactoryMediaRecv();
        }
    }

    private void initPlayView() {
    }

    private void startAudio(boolean openAudio) {
    }

    @Override
    protected int setLayoutId() {
        return R.layout.activity_ap_play;
    }
}
