// Stand-in for com.huawei.hms.common.ApiException (Huawei Mobile Services), thrown by the
// HmsInstanceId stand-in. Only the members the app calls.
package com.huawei.hms.common;

public class ApiException extends Exception {

    public static final int ARGUMENTS_INVALID = 907135000;

    private final int statusCode;

    public ApiException(int statusCode, String message) {
        super(statusCode + ": " + message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
