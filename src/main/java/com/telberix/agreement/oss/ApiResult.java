package com.telberix.agreement.oss;

import java.io.Serializable;

/**
 * Reply of a cloud-storage call as the app reads it: ret 0 is success, msg the server's text and
 * data the payload (null on failure).
 */
public class ApiResult<T> implements Serializable {
    public int ret;
    public String msg;
    public T data;

    public ApiResult() {
    }

    @Override
    public String toString() {
        return "ApiResult{" +
                "ret=" + ret +
                ", msg='" + msg + '\'' +
                ", data=" + data +
                '}';
    }
}
