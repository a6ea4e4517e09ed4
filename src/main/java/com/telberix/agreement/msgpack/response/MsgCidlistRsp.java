/*
 * Holds the decoded camera-list reply, with the inherited result header ahead of the scene list.
 */
package com.telberix.agreement.msgpack.response;

import com.telberix.agreement.msgpack.base.RspMsgHeader;
import com.telberix.agreement.msgpack.bean.MsgSceneData;

import java.util.List;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

/**
 * The account's cameras: msgId 1029, one MsgSceneData per scene.
 */
@Message
public class MsgCidlistRsp extends RspMsgHeader {
    /**
     * Array element 5, right after the header's ret and msg.
     */
    @Index(5)
    public List<MsgSceneData> data;
}
