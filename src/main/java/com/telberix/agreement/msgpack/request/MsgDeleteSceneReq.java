/*
 * Packs an account name and a numeric scene id at indexes 3 and 4 to name the scene to remove.
 */
package com.telberix.agreement.msgpack.request;

import com.telberix.agreement.msgpack.base.MsgHeader;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

/**
 * Deletes one of the account's scenes: msgId 1036.
 */
@Message
public class MsgDeleteSceneReq extends MsgHeader {
    @Index(3)
    public String account;
    @Index(4)
    public int scene_id;

    public MsgDeleteSceneReq() {
        msgId = 1036;
    }

    public MsgDeleteSceneReq(String account, int sceneId) {
        // Calls the default constructor so msgId 1036 is set before the fields.
        this();
        this.account = account;
        scene_id = sceneId;
    }
}
