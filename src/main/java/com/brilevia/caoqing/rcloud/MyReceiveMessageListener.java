package com.brilevia.caoqing.rcloud;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

/**
 * Base receive listener for subclasses to extend; it leaves every message to the chat kit.
 */
public class MyReceiveMessageListener implements RongIMClient.OnReceiveMessageListener {

    /**
     * Returns false: the message is not consumed here.
     */
    @Override
    public boolean onReceived(Message message, int left) {
        return false;
    }
}
