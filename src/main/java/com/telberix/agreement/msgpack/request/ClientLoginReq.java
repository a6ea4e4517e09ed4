package com.telberix.agreement.msgpack.request;

import android.content.Context;

import com.telberix.agreement.msgpack.base.MsgHeader;
import com.telberix.agreement.utils.Utils;

import org.msgpack.annotation.Index;
import org.msgpack.annotation.Message;

/**
 * Account request. The type picks the msgId: Login 1012 (answered by LoginRsp 1013), Register
 * 1005 (answered by 1006), SetPWD 1007 (answered by 1008). pass is the MD5 of the password; code
 * is the verification code of Register and SetPWD; register_type 0 phone, 1 e-mail.
 */
@Message
public class ClientLoginReq extends MsgHeader {
    @Index(3)
    public String account;
    @Index(4)
    public String pass;
    @Index(5)
    public String sessid;
    @Index(6)
    public int register_type;
    @Index(7)
    public String code;
    @Index(8)
    public String countryCode;
    @Index(9)
    public int language_type;

    public ClientLoginReq() {
        msgId = 1012;
    }

    public ClientLoginReq(AccountType type, Context context) {
        switch (type) {
            case Register:
                msgId = 1005;
                break;
            case SetPWD:
                msgId = 1007;
                break;
            default:
                msgId = 1012;
                break;
        }
        language_type = Utils.getLanguageType(context);
    }
}
