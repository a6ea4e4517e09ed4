/*
 * Holds fixed server, relay, conference and web endpoints, and picks the main server host from the
 * stored area code.
 */
package com.telberix.agreement;

import com.telberix.agreement.utils.PreferenceUtil;

public class Config {
    /**
     * 服务器地址
     */
    public final static String ADDR = "iot.vendor.example";

    public final static String ADDR_HW = "ioteu.vendor.example";

    /**
     * Returns ADDR only when the stored area code is exactly "CN". Any other code, including null,
     * yields ADDR_HW, because equals is called on the literal.
     */
    public static String getServerAddr() {
        String result;
        if ("CN".equals(PreferenceUtil.getAreaCode())) {
            result = ADDR;
        } else {
            result = ADDR_HW;
        }
        return result;
    }

    /**
     * 中继地址和端口
     */
    public final static String RELAY_ADDR = "yun.brand.example";
    public final static int RELAY_PORT = 3479;

    /**
     * 会议端口
     */
    public final static int CONFERENCE_PORT = 443;

    /**
     * Web端口
     */
    public final static int WEB_PORT = 80;
}
