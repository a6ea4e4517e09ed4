/*
 * Base for screens shown before login, where storage permission is never requested: both request
 * methods only make sure the native library is loaded, and checkStoragePermission always reports
 * it granted.
 */
package com.prinono.netcam.activity.account;

import com.telberix.agreement.manage.JniPlayCallbackManager;
import com.prinono.netcam.activity.base.BaseSessionActivity;
import com.ys.module.activity.base.BaseActivity;

public abstract  class NotLoginBaseActivity extends BaseSessionActivity {
    public static int REQUEST_STORAGE = 1;

    /**
     * 不申请存储权限,只确保本地库已加载
     */
    public void requestStoragePermission() {

            JniPlayCallbackManager.ensureLoaded();

    }

    /**
     * 不申请存储权限,确保本地库已加载后直接回调
     */
    public void requestStoragePermission(BaseActivity.PermissionsCall call) {
        JniPlayCallbackManager.ensureLoaded();
        call.okPermissions();
    }


    public boolean checkStoragePermission() {
        return true;
    }

    public abstract void storagePermissionGuranted(boolean isGranted);

}
