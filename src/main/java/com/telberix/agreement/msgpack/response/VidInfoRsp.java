package com.telberix.agreement.msgpack.response;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

/**
 * Payload of the universal reply to request type 2: the account's OSS vid, key and secret.
 */
@Message
public class VidInfoRsp {
    @Index(0)
    public String vid;
    @Index(1)
    public String key;
    @Index(2)
    public String seceret;
}
