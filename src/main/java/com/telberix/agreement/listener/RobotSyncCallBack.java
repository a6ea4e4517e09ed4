package com.telberix.agreement.listener;

/**
 * Receives the data point messages (msgIds 20200-20299) through CallbackManager, on the main
 * thread: id is the msgId, data the packed message.
 */
public interface RobotSyncCallBack {
    void onSyncData(int id, byte[] data);
}
