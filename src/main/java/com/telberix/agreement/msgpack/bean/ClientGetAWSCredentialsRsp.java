package com.telberix.agreement.msgpack.bean;

import com.telberix.agreement.msgpack.base.RspMsgHeader;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

/**
 * OSS STS credentials of one region: msgId 16307. expiration is in Unix seconds.
 */
@Message
public class ClientGetAWSCredentialsRsp extends RspMsgHeader {
    @Index(5)
    public long seq;
    @Index(6)
    public int regionType;
    @Index(7)
    public String accessKeyId;
    @Index(8)
    public String secretAccessKey;
    @Index(9)
    public String sessionToken;
    @Index(10)
    public long expiration;
}
