/*
 * Watches a path for MODIFY events only and, on each one, rereads the trust-enabled state from the
 * activity. When that state differs from the cached trustEnabled, it updates the cache. It then
 * posts message 4 so the UI state is refreshed on the handler's thread.
 */
package com.oppo.purebackground;

import android.os.FileObserver;

final class FileChangeObserver extends FileObserver {
	private PurebackgroundTopActivity activity;

	public FileChangeObserver(PurebackgroundTopActivity r, String path) {
		super(path, FileObserver.MODIFY);
		activity = r;
	}


	@Override
	public final void onEvent(int event, String path) {
		switch(event) {
		case FileObserver.MODIFY:
			boolean isRefresh = activity.isTrustEnabled();
			if(activity.trustEnabled != isRefresh) {
				activity.trustEnabled = activity.isTrustEnabled();
				activity.uiHandler.sendEmptyMessage(4);
			}
			break;
		default:
			break;
		}
	}
}
