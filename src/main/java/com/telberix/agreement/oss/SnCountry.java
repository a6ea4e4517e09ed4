package com.telberix.agreement.oss;

import java.io.Serializable;

/**
 * One device of CloudInfo. ossType 2 keeps 7 days of video, 3 and 1 keep 30 days; days is the
 * time left on the plan in seconds, negative once it has run out.
 */
public class SnCountry implements Serializable {
    public String sn;
    public int ossType;
    public long days;

    public SnCountry() {
    }

    @Override
    public String toString() {
        return "SnCountry{" +
                "sn='" + sn + '\'' +
                ", ossType=" + ossType +
                ", days=" + days +
                '}';
    }
}
