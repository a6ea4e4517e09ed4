package com.telberix.agreement.listener;

/**
 * Receives what the native link reports, through CallbackManager, on the main thread. msgId is
 * a CallMessageCallBack.MSG_TO_UI ordinal; for MSGPACK_MESSAGE body is the decoded MsgHeader.
 */
public interface RequestCallback {
    void handleMsg(int msgId, Object body);
}
