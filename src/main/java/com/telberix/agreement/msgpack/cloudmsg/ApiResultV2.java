/*
 * Generic envelope for V2 cloud responses, holding a status code, a message and a typed payload.
 */
package com.telberix.agreement.msgpack.cloudmsg;

import java.io.Serializable;

public class ApiResultV2<T> implements Serializable {

    public int code;
    public String msg;
    public  T data;

    /**
     * Only a code of exactly 200 counts as success. Any other code is invalid, including 0 from an
     * unset field.
     */
    public boolean valid() {
        return code == 200;
    }

    public ApiResultV2() {

    }

    @Override
    public String toString() {
        return "ApiResultV2{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", data=" + data +
                '}';
    }
}
