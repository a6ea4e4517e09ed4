/*
 * Holds a camera's status reply as msgpack fields read by position, and prints them with the
 * inherited caller for logging.
 */
package com.telberix.agreement.msgpack.bean;

import com.telberix.agreement.msgpack.base.RspMsgHeader;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

/**
 * Camera status: msgId 1067. net is the network type (1 Wi-Fi, 3 mobile, 10 wired), name the
 * network name.
 */
@Message
public class MsgStatusSdcardToClient extends RspMsgHeader {
    @Index(5)
    public String model;
    @Index(6)
    public int net;
    @Index(7)
    public String name;
    @Index(8)
    public String mac;
    @Index(9)
    public int err;
    @Index(10)
    public String sys_version;
    /**
     * sys_version and version sit at separate positions, 10 and 11, so swapping their Index values
     * would swap what each field receives.
     */
    @Index(11)
    public String version;

    @Override
    public String toString() {
        // Strings are quoted so an empty value stays visible; net and err print as bare numbers.
        return "MsgStatusSdcardToClient{" +
                "caller='" + caller + '\'' +
                ", model='" + model + '\'' +
                ", net=" + net +
                ", name='" + name + '\'' +
                ", mac='" + mac + '\'' +
                ", err=" + err +
                ", sys_version='" + sys_version + '\'' +
                ", version='" + version + '\'' +
                '}';
    }
}
