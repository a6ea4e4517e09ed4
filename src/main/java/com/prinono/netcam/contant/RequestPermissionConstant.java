package com.prinono.netcam.contant;

/**
 * 授权权限 requestCode
 */

public class RequestPermissionConstant {
    //申请定位权限的 requestCode
    public static final int REQUEST_LOCALTION = 1001;
}
