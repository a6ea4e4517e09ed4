package com.telberix.agreement.msgpack.bean;

import com.telberix.agreement.msgpack.base.MsgHeader;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

/**
 * Turns the camera's side of a live call on or off: msgId 115, sent to the camera (callee).
 * speaker: the phone plays the camera's sound; mic: the phone's voice goes to the camera.
 */
@Message
public class MsgAudioControl extends MsgHeader {
    @Index(3)
    public boolean speaker;
    @Index(4)
    public boolean mic;

    public MsgAudioControl() {
        msgId = 115;
    }

    public MsgAudioControl(String cid, boolean speaker, boolean mic) {
        this();
        callee = cid;
        this.speaker = speaker;
        this.mic = mic;
    }
}
