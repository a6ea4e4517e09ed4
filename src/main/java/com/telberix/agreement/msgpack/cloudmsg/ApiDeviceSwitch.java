/*
 * Gson-mapped bean for a device's serial, switch value, status and end time, with plain getters
 * and setters.
 */
package com.telberix.agreement.msgpack.cloudmsg;

import com.google.gson.annotations.SerializedName;

public class ApiDeviceSwitch {
    private String sn;
    /**
     * switch is a Java keyword and cannot be a field name, so Gson maps that JSON key onto sw.
     */
    @SerializedName("switch")
    private String sw;
    /**
     * Gson matches keys case-sensitively by default. The capitalized Status and EndTime must stay
     * exactly as written, while sn maps by its field name.
     */
    @SerializedName("Status")
    private long status;
    @SerializedName("EndTime")
    private long endTime;

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getSw() {
        return sw;
    }

    public void setSw(String sw) {
        this.sw = sw;
    }

    public long getStatus() {
        return status;
    }

    public void setStatus(long status) {
        this.status = status;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    @Override
    public String toString() {
        return "ApiDeviceSwitch{" +
                "sn=" + sn +
                ", sw=" + sw +
                ", status='" + status + '\'' +
                ", endTime='" + endTime + '\'' +
                '}';
    }
}
