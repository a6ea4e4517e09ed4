package com.telberix.agreement.msgpack.response;

import com.telberix.agreement.msgpack.base.RspMsgHeader;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

/**
 * The account's service area: msgId 16325. url is the server address of the area, modifyTimes
 * how often the area was changed.
 */
@Message
public class MIDClientGetServiceUrlRsp extends RspMsgHeader {
    @Index(5)
    public String countryCode;
    @Index(6)
    public String url;
    @Index(7)
    public int modifyTimes;

    @Override
    public String toString() {
        return "MIDClientGetServiceUrlRsp{" +
                "ret=" + ret +
                ", countryCode='" + countryCode + '\'' +
                ", url='" + url + '\'' +
                ", modifyTimes=" + modifyTimes +
                '}';
    }
}
