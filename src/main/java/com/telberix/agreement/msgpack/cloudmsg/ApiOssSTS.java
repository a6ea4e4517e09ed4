package com.telberix.agreement.msgpack.cloudmsg;

import java.io.Serializable;

/**
 * Temporary (STS) credentials for the object storage, as the V2 service answers them; expiration
 * is the end of their validity as the service writes it.
 */
public class ApiOssSTS implements Serializable {
    public String accessKeyId;
    public String accessKeySecret;
    public String securityToken;
    public String expiration;
    public String bucket;
    public String endpoint;

    public ApiOssSTS() {

    }

    @Override
    public String toString() {
        return "ApiOssSTS{" +
                "accessKeyId=" + accessKeyId +
                ", expiration=" + expiration +
                ", bucket=" + bucket +
                ", endpoint=" + endpoint +
                '}';
    }
}
