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
			boolean isRefresh = activity.readEnabledState();
			if(activity.pureBackgroundEnabled != isRefresh) {
				activity.pureBackgroundEnabled = activity.readEnabledState();
				activity.handler.sendEmptyMessage(4);
			}
			break;
		default:
			break;
		}
	}
}
