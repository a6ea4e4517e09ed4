package com.telberix.agreement.msgpack.cloudmsg;

import java.io.Serializable;

/**
 * One device of the V2 device list: its id (the cid), the account that owns its plan, the plan
 * type (1 seven days, 2 thirty days, anything else no plan) and the plan's end in Unix seconds.
 */
public class ApiDeviceInfo implements Serializable {
    private String deviceId;
    private String account;
    private int servicetype;
    private long endtime;

    public ApiDeviceInfo() {

    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public int getServicetype() {
        return servicetype;
    }

    public void setServicetype(int servicetype) {
        this.servicetype = servicetype;
    }

    public long getEndtime() {
        return endtime;
    }

    public void setEndtime(long endtime) {
        this.endtime = endtime;
    }

    @Override
    public String toString() {
        return "ApiDeviceInfo{" +
                "deviceId=" + deviceId +
                ", account=" + account +
                ", servicetype=" + servicetype +
                ", endtime=" + endtime +
                '}';
    }
}
