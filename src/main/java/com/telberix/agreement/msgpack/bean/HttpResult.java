package com.telberix.agreement.msgpack.bean;

import org.msgpack.annotation.Message;

/**
 * Result of an HTTP request that the SDK ran for the app, handed to
 * ServerMessage.httpDone. The app reads none of its fields.
 */
@Message
public class HttpResult {
    public HttpResult() {
    }
}
