package com.telberix.agreement.msgpack.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

/**
 * One scene of the device list reply (MsgCidlistRsp, msgId 1029): the cameras it holds.
 */
@Message
public class MsgSceneData implements Serializable {
    @Index(0)
    public List<MsgCidData> data;

    public MsgSceneData() {
    }

    /**
     * The scene's cameras; an empty list when the reply carried none.
     */
    public List<MsgCidData> getCidDataCompat() {
        return data != null ? data : new ArrayList<>();
    }
}
