package com.telberix.agreement.msgpack.bean;

import com.telberix.agreement.entity.ClientPushOSSConfig;
import com.telberix.agreement.msgpack.base.RspMsgHeader;

import java.util.List;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

/**
 * OSS bucket configs pushed by the server: msgId 129. The first entry is the primary region.
 */
@Message
public class ClientPushOSSConfigRsp extends RspMsgHeader {
    @Index(5)
    public List<ClientPushOSSConfig> ossConfigs;
}
