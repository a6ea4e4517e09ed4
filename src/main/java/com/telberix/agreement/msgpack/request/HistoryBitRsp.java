package com.telberix.agreement.msgpack.request;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

/**
 * A camera's SD card recordings as bitmaps: each key is a start time in Unix seconds, and Unit i of
 * its list covers the 8 minutes from key + 480 * i.
 */
@Message
public class HistoryBitRsp implements Serializable {
    @Index(0)
    public Map<Integer, List<Unit>> dataMap;

    public HistoryBitRsp() {
    }

    /**
     * Bit k of video is set when minute k holds a recording; bit k of mode is that minute's mode.
     */
    @Message
    public static class Unit implements Serializable {
        @Index(0)
        public int video;
        @Index(1)
        public int mode;

        public Unit() {
        }
    }
}
