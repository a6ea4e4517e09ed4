package com.telberix.agreement.oss;

import java.io.Serializable;

/**
 * One segment of a play list: begin in ms (the segment file is named after it), duration in
 * seconds and url the segment's name relative to the play list.
 */
public class CloudVideo implements Serializable {
    public long begin;
    public double duration;
    public String url;

    public CloudVideo() {
    }

    @Override
    public String toString() {
        return "CloudVideo{" +
                "begin=" + begin +
                ", duration=" + duration +
                ", url='" + url + '\'' +
                '}';
    }
}
