package com.telberix.agreement.msgpack.cloudmsg;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The V2 device list: one ApiDeviceInfo per device of the account.
 */
public class ApiDeviceInfoArray implements Serializable {
    private List<ApiDeviceInfo> list;

    public ApiDeviceInfoArray() {

    }

    /**
     * Never null: a reply without a list reads as an empty one.
     */
    public List<ApiDeviceInfo> getList() {
        if (list == null) {
            list = new ArrayList<>();
        }
        return list;
    }

    public void setList(List<ApiDeviceInfo> list) {
        this.list = list;
    }

    @Override
    public String toString() {
        return "ApiDeviceInfoArray{" +
                "list=" + list +
                '}';
    }
}
