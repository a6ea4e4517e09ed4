package com.telberix.agreement;

/**
 * Constants of the app's account and device screens.
 */
public class Constants {
    /** Web server of the account pages. */
    public static final String WEB_ADDR = Config.ADDR;
    public static final int WEB_PORT = Config.WEB_PORT;

    /** Message list of a camera with AI (face) detection. */
    public static final int AI_DEVICE = 1;
    /** Message list of a plain camera. */
    public static final int JFG_DEVICE = 0;

    /** How long a binding QR code stays valid, in ms. */
    public static final long QRcode_validate_time = 10 * 60 * 1000;
}
