package com.telberix.agreement.listener;

import com.telberix.agreement.msgpack.base.MsgHeader;
import com.telberix.agreement.msgpack.bean.HttpResult;

/**
 * The server events a screen handles, split out of RequestCallback.handleMsg.
 */
public interface ServerMessage {
    void connectServer();

    void disconnectServer();

    void httpDone(HttpResult httpResult);

    void handleMsgpackMsg(int msgId, MsgHeader body);
}
