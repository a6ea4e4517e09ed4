/*
 * Serializable bean holding a playlist string, a list of time slot strings and two integer counts,
 * with plain accessors. ApiVideoList stores its entries as this type.
 */
package com.telberix.agreement.msgpack.cloudmsg;

import java.io.Serializable;
import java.util.List;

public class ApiVideoData implements Serializable {
    private String videoM3u8;
    /**
     * Stays null until set. The accessors hand over the list itself rather than a copy.
     */
    private List<String> timeSlot;
    private int hourNum;
    private int minuteNum;

    public ApiVideoData() {

    }

    public String getVideoM3u8() {
        return videoM3u8;
    }

    public void setVideoM3u8(String videoM3u8) {
        this.videoM3u8 = videoM3u8;
    }

    public List<String> getTimeSlot() {
        return timeSlot;
    }

    public void setTimeSlot(List<String> timeSlot) {
        this.timeSlot = timeSlot;
    }

    public int getHourNum() {
        return hourNum;
    }

    public void setHourNum(int hourNum) {
        this.hourNum = hourNum;
    }

    public int getMinuteNum() {
        return minuteNum;
    }

    public void setMinuteNum(int minuteNum) {
        this.minuteNum = minuteNum;
    }

    @Override
    public String toString() {
        // Log output carries the label ApiDeviceInfoArray, so search logs for that text when
        // tracing these objects.
        return "ApiDeviceInfoArray{" +
                "videoM3u8=" + videoM3u8 +
                ", hourNum='" + hourNum + '\'' +
                ", minuteNum='" + minuteNum + '\'' +
                ", timeSlot=" + timeSlot +
                '}';
    }
}
