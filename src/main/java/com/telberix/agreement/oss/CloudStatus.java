package com.telberix.agreement.oss;

import java.io.Serializable;

/**
 * Cloud-storage state of one device. service_status: 0 a free trial can be activated, 1 not
 * purchased, 2 open, 3 expired. expire_time is the end of the plan in Unix seconds.
 */
public class CloudStatus implements Serializable {
    public int service_status;
    public long expire_time;

    public CloudStatus() {
    }

    public CloudStatus(int service_status) {
        this.service_status = service_status;
    }

    @Override
    public String toString() {
        return "CloudStatus{" +
                "service_status=" + service_status +
                ", expire_time=" + expire_time +
                '}';
    }
}
