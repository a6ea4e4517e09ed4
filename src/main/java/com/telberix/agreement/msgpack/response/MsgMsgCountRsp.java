package com.telberix.agreement.msgpack.response;

import com.telberix.agreement.msgpack.base.BignumberRspMsgHeader;
import com.telberix.agreement.msgpack.bean.MsgData;

import java.util.List;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

/**
 * Message list with unread counts, one MsgData per camera: msgId 16601.
 */
@Message
public class MsgMsgCountRsp extends BignumberRspMsgHeader {
    @Index(5)
    public List<MsgData> data;
}
