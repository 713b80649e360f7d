/*
 * One-shot timer task: posts message 1003 to the receiver's handler, then cancels its Timer so it
 * does not fire again.
 */
package com.oppo.purebackground;

import java.util.Timer;
import java.util.TimerTask;

final class UpdateTimerTask extends TimerTask {
	private PureBackgroundUpdateReceiver receiver;
	private Timer timer;
	
	UpdateTimerTask(PureBackgroundUpdateReceiver r, Timer t) {
		receiver = r;
		timer = t;
	}
	
	@Override
	public final void run() {
		receiver.handler.sendEmptyMessage(1003);
		timer.cancel();
	}
}
