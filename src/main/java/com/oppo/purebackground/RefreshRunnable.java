/*
 * Fills the activity's list from trustedApps and posts message 3 to update list visibility;
 * message 3 is skipped if showApps throws. Either way, a non-empty trustedApps also posts message
 * 5 to start icon loading.
 */
package com.oppo.purebackground;

final class RefreshRunnable implements Runnable {
	private PurebackgroundTopActivity activity;
	
	RefreshRunnable(PurebackgroundTopActivity r) {
		activity = r;
	}

	@Override
	public final void run() {
		try {
				PurebackgroundTopActivity.showApps(activity, activity.trustedApps);
				activity.uiHandler.sendEmptyMessage(3);
		} catch(Exception e) {
			return;
		} finally {
			if(activity.trustedApps.size() > 0)
				activity.uiHandler.sendEmptyMessage(5);
		}
	}

}
