/*
 * Carries the parameters for uploading logs to object storage as a msgpack message, and toString
 * masks the secret fields.
 */
package com.telberix.agreement.msgpack.base;

import java.io.Serializable;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

@Message
public class LogUploadMsg implements Serializable {
    /**
     * Msgpack encodes these fields by Index position, not by name, so renumbering or reusing an
     * index breaks decoding against the peer.
     */
    @Index(0)
    public String sn;
    @Index(1)
    public String dir;
    @Index(2)
    public String accessKeyId;
    @Index(3)
    public String accessKey;
    @Index(4)
    public String securityToken;
    @Index(5)
    public int expire;

    @Index(6)
    public String enpoint;
    @Index(7)
    public String bucket;
    @Index(8)
    public String region;

    @Override
    public String toString() {
        // accessKey and securityToken print as **** when set and as null when absent. sn is left
        // out of the string entirely.
        return "LogUploadMsg{" +
                "dir=" + dir +
                ", accessKeyId=" + accessKeyId +
                ", accessKey=" + (accessKey == null ? null : "****") +
                ", securityToken=" + (securityToken == null ? null : "****") +
                ", expire='" + expire + '\'' +
                ", enpoint=" + enpoint +
                ", bucket=" + bucket +
                ", region=" + region +
                '}';
    }
}
