package com.telberix.agreement.manage;

/**
 * Checks on the notifications of AppMsgManager.
 */
public class MsgpackNotificationHelper {

    /**
     * True for a decoded message that reports no error (ret 0, or no ret at all).
     */
    public static boolean isSafe(AppMsgManager.MsgpackNotification notification) {
        return notification != null
                && notification.msgCode() == 0
                && notification.getNotification() != null;
    }
}
