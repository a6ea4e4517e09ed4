package com.telberix.agreement.msgpack.bean;

import java.io.Serializable;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

/**
 * One camera of the account, as listed in MsgCidlistRsp (msgId 1029) and kept by JFGDevices.
 * os is the product type, net the network type (0 offline, 1 Wi-Fi, 3 mobile, 10 wired), sdcard
 * 0 none / 1 present / 3 loading with err 0 when healthy. share_account is set when another
 * account shared the camera. magstate and noAnswerBC are door-sensor states.
 */
@Message
public class MsgCidData implements Serializable {
    @Index(0)
    public String cid;
    @Index(1)
    public String alias;
    @Index(2)
    public int os;
    @Index(3)
    public String version;
    @Index(4)
    public int net;
    @Index(5)
    public String netName;
    @Index(6)
    public int sdcard;
    @Index(7)
    public int err;
    @Index(8)
    public String share_account;
    @Index(9)
    public String vid;
    @Index(10)
    public String sn;
    @Index(11)
    public String mac;
    @Index(12)
    public String ip;
    @Index(13)
    public int port;
    @Index(14)
    public int magstate;
    @Index(15)
    public int noAnswerBC;

    public MsgCidData() {
    }

    /**
     * The alias, or the cid when no alias is set.
     */
    public String getFinalAlias() {
        return alias == null || alias.isEmpty() ? cid : alias;
    }

    @Override
    public String toString() {
        return "MsgCidData{" +
                "cid='" + cid + '\'' +
                ", alias='" + alias + '\'' +
                ", os=" + os +
                ", version='" + version + '\'' +
                ", net=" + net +
                ", ip='" + ip + '\'' +
                ", port=" + port +
                ", mac='" + mac + '\'' +
                '}';
    }
}
