package com.oppo.purebackground;

final class RefreshRunnable implements Runnable {
	private PurebackgroundTopActivity activity;
	
	RefreshRunnable(PurebackgroundTopActivity r) {
		activity = r;
	}

	@Override
	public final void run() {
		try {
				activity.getRunningProcess(activity.appList);
				activity.handler.sendEmptyMessage(3);
		} catch(Exception e) {
			return;
		} finally {
			if(activity.appList.size() > 0)
				activity.handler.sendEmptyMessage(5);
		}
	}

}
