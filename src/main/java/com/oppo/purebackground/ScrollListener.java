/*
 * Tracks list scrolling for icon loading. onScroll records the first visible row, which
 * VisibleIconTask uses as the start of its window.
 */
package com.oppo.purebackground;

import android.os.AsyncTask;
import android.widget.AbsListView;

final class ScrollListener implements AbsListView.OnScrollListener {
	private PurebackgroundTopActivity activity;
	
	ScrollListener(PurebackgroundTopActivity r) {
		activity = r;
	}
	
	@Override
	public final void onScroll(AbsListView absListView, int firstVisibleItem, 
			int visibleItemCount, int totalItemCount) {
		activity.firstVisiblePosition = firstVisibleItem;
	}

	@Override
	public final void onScrollStateChanged(AbsListView absListView, int scrollState) {
        // When scrolling stops, a new VisibleIconTask loads icons around the recorded position.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
        	activity.isScrolling = false;
        	activity.appLoaderTask = new VisibleIconTask(activity);
        	activity.appLoaderTask.execute();
        } else if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
        	activity.isScrolling = true;
        	if(activity.appLoaderTask != null && activity.appLoaderTask.getStatus() == AsyncTask.Status.RUNNING) {
        		activity.appLoaderTask.cancel(true);
        	}
        }
    }
}
