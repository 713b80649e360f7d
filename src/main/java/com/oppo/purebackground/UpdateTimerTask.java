package com.oppo.purebackground;

import java.util.TimerTask;

final class UpdateTimerTask extends TimerTask {
	private PureBackgroundUpdateReceiver receiver;
	
	UpdateTimerTask(PureBackgroundUpdateReceiver r) {
		receiver = r;
	}
	
	@Override
	public final void run() {
		receiver.handler.sendEmptyMessage(1003);
	}
}
