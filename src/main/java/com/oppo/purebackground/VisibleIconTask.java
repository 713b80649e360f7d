/*
 * Runs in the background and, for a window of rows near the first visible one, posts message 2 for
 * each package already in activity.iconCache. The UI thread then updates that package's preference
 * icon.
 */
package com.oppo.purebackground;

import android.os.AsyncTask;
import android.os.Message;

final class VisibleIconTask extends AsyncTask {
	private PurebackgroundTopActivity activity;
	
	VisibleIconTask(PurebackgroundTopActivity r) {
		activity = r;
	}

	@Override
	protected final void onPreExecute() {

	}
	
	@Override
    protected final Object doInBackground(Object[] p) {
		int first = activity.firstVisiblePosition;
		int last = 0;
		// The window starts two rows above the first visible row once that row is past 2, and
		// spans 12 rows. For example, first visible 10 gives rows 8 to 19, and first visible 1
		// gives rows 1 to 12.
		if(first > 2) first = first - 2;
		int size = activity.trustedApps.size();
		last = first + 12;
		for(int i = first; i < last; i++) {
			// The loop stops early when a touch scroll starts, the list ends or the activity is
			// finishing.
			if(activity.isScrolling || i >= size || activity == null || activity.isFinishing()) break;
			String s = ((AppInfo)activity.trustedApps.get(i)).packageName;
        	if(activity.iconCache.containsKey(s)) {

        		Message msg = Message.obtain();
                msg.what = 2;
                msg.obj = s;
                activity.uiHandler.sendMessage(msg);
        	}
		}
		
		return null;
	}
	
	@Override
    protected final void onPostExecute(Object result) {
		
	}	
}
