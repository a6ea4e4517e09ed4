/*
 * Serializable bean pairing a list of ApiVideoData entries with a nextMarker string. Both stay
 * null until set.
 */
package com.telberix.agreement.msgpack.cloudmsg;

import java.io.Serializable;
import java.util.List;

public class ApiVideoList implements Serializable {
    private String nextMarker;
    private List<ApiVideoData> list;

    public ApiVideoList() {

    }

    public String getNextMarker() {
        return nextMarker;
    }

    public void setNextMarker(String nextMarker) {
        this.nextMarker = nextMarker;
    }

    /**
     * Returns the stored list itself, so a caller's changes to it are seen by this object.
     */
    public List<ApiVideoData> getList() {
        return list;
    }

    public void setList(List<ApiVideoData> list) {
        this.list = list;
    }

    @Override
    public String toString() {
        return "ApiVideoList{" +
                "nextMarker=" + nextMarker +
                ", list=" + list +
                '}';
    }
}
