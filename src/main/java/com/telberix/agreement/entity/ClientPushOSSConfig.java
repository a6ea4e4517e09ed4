package com.telberix.agreement.entity;

import java.io.Serializable;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

/**
 * One object storage region the server pushes (in ClientPushOSSConfigRsp, msgId 129): its type
 * number, bucket and the storage service's host name.
 */
@Message
public class ClientPushOSSConfig implements Serializable {
    @Index(0)
    public int type;
    @Index(1)
    public String bucket;
    @Index(2)
    public String hostname;

    @Override
    public String toString() {
        return "ClientPushOSSConfig{type=" + type + ", bucket=" + bucket + ", hostname=" + hostname + "}";
    }
}
