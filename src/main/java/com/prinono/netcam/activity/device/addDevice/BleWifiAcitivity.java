/*
 * Activity that gives BaseSessionActivity the activity_ble_wifi layout; its init step does
 * nothing.
 */
package com.prinono.netcam.activity.device.addDevice;

import com.prinono.netcam.R;
import com.prinono.netcam.activity.base.BaseSessionActivity;

public class BleWifiAcitivity extends BaseSessionActivity {

    @Override
    protected int setLayoutId() {
        return R.layout.activity_ble_wifi;
    }


    @Override
    protected void init() {

    }
}
