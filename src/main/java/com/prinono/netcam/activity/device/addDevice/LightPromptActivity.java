package com.prinono.netcam.activity.device.addDevice;

import com.prinono.netcam.R;
import com.prinono.netcam.activity.base.BaseSessionActivity;
import com.ys.module.log.LogUtils;
import com.ys.module.titlebar.TitleBar;

/**
 * Help page: what the camera's indicator light means while it is being added. Extra "type" is
 * the device type id of the camera being added.
 */
public class LightPromptActivity extends BaseSessionActivity {

    @Override
    protected int setLayoutId() {
        return R.layout.activity_light_prompt;
    }

    @Override
    protected void init() {
        int type = getIntent().getIntExtra("type", 0);
        LogUtils.i(TAG + " light help for device type " + type);
        TitleBar tbTitle = findViewById(R.id.tb_title);
        tbTitle.setTitle(R.string.light_prompt_title);
    }
}
