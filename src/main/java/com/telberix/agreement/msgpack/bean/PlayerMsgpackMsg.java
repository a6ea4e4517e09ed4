package com.telberix.agreement.msgpack.bean;

import com.telberix.agreement.R;
import com.telberix.agreement.utils.ContextUtils;

/**
 * Texts for the results of binding a camera, in the current language. The text for result state
 * s is at index s + 1 (state -1 is "binding").
 */
public class PlayerMsgpackMsg {
    private static volatile PlayerMsgpackMsg sInstance;

    private PlayerMsgpackMsg() {
    }

    public static PlayerMsgpackMsg getInstance() {
        if (sInstance == null) {
            synchronized (PlayerMsgpackMsg.class) {
                if (sInstance == null) {
                    sInstance = new PlayerMsgpackMsg();
                }
            }
        }
        return sInstance;
    }

    /**
     * Reads the texts again, so a language change shows up.
     */
    public String[] updateArrays() {
        return ContextUtils.getContext().getResources().getStringArray(R.array.bind_result_reasons);
    }
}
