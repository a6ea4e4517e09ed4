package com.telberix.agreement.msgpack.bean;

import java.io.Serializable;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

/**
 * One recorded segment of a camera's SD card history: begin in Unix seconds, duration in seconds,
 * mode the recording mode bit of that minute.
 */
@Message
public class MsgTimeData implements Serializable {
    @Index(0)
    public long begin;
    @Index(1)
    public int duration;
    @Index(2)
    public int mode;

    public MsgTimeData() {
    }

    public MsgTimeData(long begin, int duration, int mode) {
        this.begin = begin;
        this.duration = duration;
        this.mode = mode;
    }
}
