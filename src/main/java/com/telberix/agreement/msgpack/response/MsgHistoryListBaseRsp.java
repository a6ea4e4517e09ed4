package com.telberix.agreement.msgpack.response;

import com.telberix.agreement.msgpack.base.RspMsgHeader;

import org.msgpack.annotation.Message;

/**
 * Base of a recording-list reply. The app reads none of its own fields.
 */
@Message
public class MsgHistoryListBaseRsp extends RspMsgHeader {
}
