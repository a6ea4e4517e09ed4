package com.telberix.agreement.failmsg;

/**
 * What the native link reports to the app. JniPlay passes the ordinal of a MSG_TO_UI as the first
 * argument of JniPlayCallbackManager.handleMsg, and CallbackManager hands it on to the screens
 * (RequestCallback.handleMsg) with its payload.
 */
public class CallMessageCallBack {

    public enum MSG_TO_UI {
        /** The server's host name did not resolve. No payload. */
        RESOLVE_SERVER_FAILED,
        /** The connection to the server failed. No payload. */
        CONNECT_SERVER_FAILED,
        /** Connected to the server. No payload. */
        CONNECT_SERVER_SUCCESS,
        /** The server connection was lost. No payload. */
        SERVER_DISCONNECTED,
        /** A message from the server: the packed bytes; screens get the decoded MsgHeader. */
        MSGPACK_MESSAGE,
        /** An HTTP request made by the native library finished: the packed HttpResult. */
        HTTP_DONE,
        /** The peer (camera) link is up. */
        TRANSPORT_READY,
        /** The peer link could not be made. */
        TRANSPORT_FAILED,
        /** The peer closed the link. */
        RECV_DISCONN,
        /** Video size of the peer's stream: text such as "1280x720". */
        NOTIFY_RESOLUTION,
        /** Stream statistics: text of fields joined by "x", frame rate first. */
        NOTIFY_RTCP
    }
}
