/*
 * Minimal Activity that only shows the activity_test_scan layout, the same layout HomeFragment
 * uses for its scanner.
 */
package com.prinono.netcam.activity.device.addDevice;

import android.app.Activity;
import android.os.Bundle;

import com.prinono.netcam.R;

public class TestScanActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_scan);
    }
}
