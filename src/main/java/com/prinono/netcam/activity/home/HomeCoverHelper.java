package com.prinono.netcam.activity.home;

import com.prinono.netcam.util.LruCacheUtils;
import com.ys.module.log.LogUtils;

/**
 * Cover pictures of the device cards. The live and doorbell screens store the last snapshot of
 * each camera through LruCacheUtils, and the list reads it back from there; this helper opens
 * that cache for as long as a device list lives and empties its memory part after the last one
 * went. The copies on disk stay, so the next list shows them again.
 */
class HomeCoverHelper {
    private static final String TAG = "HomeCoverHelper";

    /** Device lists holding the cache; a new home screen starts before the old one is destroyed. */
    private static int openCount;

    private boolean released;

    HomeCoverHelper(DeviceFragment fragment) {
        synchronized (HomeCoverHelper.class) {
            if (openCount++ == 0) {
                new LruCacheUtils(fragment.getContext());
                LogUtils.d(TAG + " cover cache opened");
            }
        }
    }

    /**
     * Called when the device list goes away.
     */
    void release() {
        synchronized (HomeCoverHelper.class) {
            if (released) {
                return;
            }
            released = true;
            if (--openCount == 0) {
                LruCacheUtils.clearCache();
                LogUtils.d(TAG + " cover cache released");
            }
        }
    }
}
