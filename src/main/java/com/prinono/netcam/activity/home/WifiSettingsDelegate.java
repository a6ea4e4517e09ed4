/*
 * Answers an APDialog for DeviceFragment: code 1 opens the system Wi-Fi settings for result with
 * request 112, and every answer sets DeviceFragment.showApDialog to 2.
 */
package com.prinono.netcam.activity.home;

import android.content.Intent;

import com.prinono.netcam.dialog.APDialog;

class WifiSettingsDelegate implements APDialog.Delegate {
    final DeviceFragment fragment;

    WifiSettingsDelegate(DeviceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void alertResult(int code) {
        if (code == 1) {
            this.fragment.startActivityForResult(new Intent("android.settings.WIFI_SETTINGS"), 112);
        }
        DeviceFragment.showApDialog = 2;
    }
}
