/*
 * Handles message 1003 by starting a new thread named update_purebackground_config that runs
 * ConfigUpdateTask with the receiver and its context; other codes are ignored.
 */
package com.oppo.purebackground;

import android.os.Handler;
import android.os.Message;

final class UpdateHandler extends Handler {
	private PureBackgroundUpdateReceiver receiver;
	
	UpdateHandler(PureBackgroundUpdateReceiver r) {
		receiver = r;
	}
	
	@Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
        case 1003:
            // Each 1003 message starts its own thread, so repeated messages can run several
            // updates at the same time.
            new Thread(new ConfigUpdateTask(receiver,receiver.context), "update_purebackground_config").start();
            break;
        default:
            break;
        }
    }
}
