package com.telberix.agreement.oss;

import java.io.Serializable;

/**
 * The cloud-storage promotions running for the account, as the activity list call answers:
 * how many there are, and the title and page of the newest.
 */
public class OssActivityInfo implements Serializable {
    public int count;
    public String title;
    public String url;

    public OssActivityInfo() {
    }

    @Override
    public String toString() {
        return "OssActivityInfo{" +
                "count=" + count +
                ", title='" + title + '\'' +
                ", url='" + url + '\'' +
                '}';
    }
}
