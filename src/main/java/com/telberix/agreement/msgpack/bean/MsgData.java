package com.telberix.agreement.msgpack.bean;

import java.io.Serializable;
import java.util.List;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

/**
 * One camera's row of the message list (MsgMsgCountRsp, msgId 16601): count is the number of
 * unread messages, time the latest message in Unix seconds. The panoramic picture viewer gets it
 * with urllist filled.
 */
@Message
public class MsgData implements Serializable, Comparable<MsgData> {
    @Index(0)
    public String cid;
    @Index(1)
    public String alias;
    @Index(2)
    public int os;
    @Index(3)
    public int count;
    @Index(4)
    public long time;
    @Index(5)
    public List<String> urllist;

    public MsgData() {
    }

    /**
     * Newest message first.
     */
    @Override
    public int compareTo(MsgData o) {
        return Long.compare(o.time, time);
    }
}
