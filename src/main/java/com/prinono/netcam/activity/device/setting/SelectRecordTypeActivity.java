package com.prinono.netcam.activity.device.setting;

import android.content.Intent;
import android.view.View;

import com.prinono.netcam.R;
import com.prinono.netcam.activity.base.BaseSessionActivity;
import com.ys.module.titlebar.TitleBar;

import butterknife.BindView;
import butterknife.OnClick;

/**
 * Picks the recording mode of DP 303 for DeviceSettingActivity (request 4): row layout1 is
 * record on alarm (0), layout2 record all the time (1), layout3 never record (2), the order of
 * SettingUtils.recordTypeList. Extras in: "auto_record" (current mode, -1 when not known),
 * "warn_enable" (alarm protection), "CIDINFO", "isAPLive". A tap returns RESULT_OK with
 * "auto_record" set to the picked mode and "warn_enable" unchanged; back returns nothing.
 * Recording on alarm needs alarm protection, so with protection off the first row says so.
 */
public class SelectRecordTypeActivity extends BaseSessionActivity {

    @BindView(R.id.tb_title)
    TitleBar tb_title;

    private View[] checks;
    private int recordType;
    private int warnEnable;

    @Override
    protected int setLayoutId() {
        return R.layout.activity_select_record_type;
    }

    @Override
    protected void init() {
        tb_title.setTitle(R.string.record_type_title);
        tb_title.setCallback(new TitleBar.LeftCallback() {
            @Override
            public void leftClick(View view) {
                onBackPressed();
            }
        });
        checks = new View[]{findViewById(R.id.srt_check_1), findViewById(R.id.srt_check_2), findViewById(R.id.srt_check_3)};
        recordType = getIntent().getIntExtra("auto_record", -1);
        warnEnable = getIntent().getIntExtra("warn_enable", 0);
        boolean isAPLive = getIntent().getBooleanExtra("isAPLive", false);
        // In AP mode the alarm state comes from no camera reply, so no hint is given there.
        findViewById(R.id.srt_alarm_off_hint).setVisibility(!isAPLive && warnEnable == 0 ? View.VISIBLE : View.GONE);
        showChecked();
    }

    private void showChecked() {
        for (int i = 0; i < checks.length; i++) {
            checks[i].setVisibility(i == recordType ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @OnClick({R.id.layout1, R.id.layout2, R.id.layout3})
    void click(View view) {
        int id = view.getId();
        if (id == R.id.layout1) {
            recordType = 0;
        } else if (id == R.id.layout2) {
            recordType = 1;
        } else if (id == R.id.layout3) {
            recordType = 2;
        } else {
            return;
        }
        showChecked();
        Intent data = new Intent();
        data.putExtra("auto_record", recordType);
        data.putExtra("warn_enable", warnEnable);
        setResult(RESULT_OK, data);
        finish();
    }
}
