package com.telberix.agreement.msgpack.response;

import com.telberix.agreement.msgpack.base.RspMsgHeader;

import org.msgpack.annotation.Message;

/**
 * Relay mask info of a camera (caller): msgId 21. Cached per camera.
 */
@Message
public class MsgRelayMaskInfoRsp extends RspMsgHeader {
}
