// Stand-in for com.huawei.hms.api.HuaweiApiAvailability (Huawei Mobile Services), which no package
// registry this build uses serves. The stand-in push services of this build are always there, so
// the check answers SUCCESS for any context. Only the members the app calls.
package com.huawei.hms.api;

import android.content.Context;

public class HuaweiApiAvailability {

    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;

    private static HuaweiApiAvailability instance;

    public static synchronized HuaweiApiAvailability getInstance() {
        if (instance == null) {
            instance = new HuaweiApiAvailability();
        }
        return instance;
    }

    public int isHuaweiMobileNoticeAvailable(Context context) {
        return context == null ? SERVICE_MISSING : SUCCESS;
    }
}
