package com.telberix.agreement.msgpack.push;

import com.telberix.agreement.msgpack.base.MsgHeader;
import com.telberix.agreement.msgpack.dp.DP;

import java.util.ArrayList;
import java.util.List;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

/**
 * Data points the server pushes about the account: msgId 20299. DP 10002 and 10004 carry the
 * cid (a packed string) of a camera that was unbound or whose share was withdrawn.
 */
@Message
public class ServerPushMsg extends MsgHeader {
    @Index(3)
    public long seq;
    @Index(4)
    public List<DP.DPMsg> list = new ArrayList<>();

    public ServerPushMsg() {
        msgId = 20299;
    }
}
