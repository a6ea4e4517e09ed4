// Stand-in for the UNAD ad SDK (com.unad.sdk), which no package registry serves: the error the
// loaders report. Only the members the app calls.
package com.unad.sdk.dto;

public class UnadError {
    private final int code;
    private final String message;

    public UnadError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
