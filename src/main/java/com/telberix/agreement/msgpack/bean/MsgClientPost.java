package com.telberix.agreement.msgpack.bean;

import java.io.Serializable;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

/**
 * Holds the camera entry that the add-camera flow fills and binds.
 */
public class MsgClientPost {

    /**
     * A camera being added: its id, mac, name and serial number, and the Wi-Fi (ssid, pwd,
     * security, frequency) it joins and the phone returns to afterwards.
     */
    @Message
    public static class ArrayObject implements Serializable {
        @Index(0)
        public String cid;
        @Index(1)
        public String mac;
        @Index(2)
        public String alias;
        @Index(3)
        public String sn;
        @Index(4)
        public String ssid;
        @Index(5)
        public String pwd;
        @Index(6)
        public int security;
        @Index(7)
        public String frequency;

        public ArrayObject() {
        }
    }
}
