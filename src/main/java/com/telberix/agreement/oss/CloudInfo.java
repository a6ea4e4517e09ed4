package com.telberix.agreement.oss;

import java.io.Serializable;
import java.util.List;

/**
 * The account's cloud-storage devices: the account the service knows it by and one entry per
 * device with its plan.
 */
public class CloudInfo implements Serializable {
    public String account;
    public List<SnCountry> snCountry;

    public CloudInfo() {
    }

    @Override
    public String toString() {
        return "CloudInfo{" +
                "account='" + account + '\'' +
                ", snCountry=" + snCountry +
                '}';
    }
}
