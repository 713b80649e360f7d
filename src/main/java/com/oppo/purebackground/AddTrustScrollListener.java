/*
 * Ties icon loading in the add-trust list to scrolling. Each scroll callback refreshes the icon at
 * the first visible position. When the list comes to rest, a new ProgressTask starts; when the
 * user begins touch-scrolling, a running task is cancelled. The scrolling flag set here on the
 * activity is what ProgressTask polls to stop early.
 */
package com.oppo.purebackground;

import android.os.AsyncTask;
import android.widget.AbsListView;

final class AddTrustScrollListener implements AbsListView.OnScrollListener
{
    private Purebackground_AddTrust_Activity activity;
    AddTrustScrollListener( Purebackground_AddTrust_Activity activity )
    {
        this.activity = activity;
    }
    public final void onScroll( AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount )
    {
        Purebackground_AddTrust_Activity.updateItemIcon( activity, firstVisibleItem );
    }

    public final void onScrollStateChanged( AbsListView view, int scrollState )
    {
        // The fling state matches neither branch, so the flag and the task are left as they were.
        if( scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE )
        {
            activity.scrolling = false;
            activity.loadTask = new ProgressTask(activity);
            activity.loadTask.execute( new Void[0] );
        }
        else if( scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL )
        {
            activity.scrolling = true;
            if( (activity.loadTask!=null) && (activity.loadTask.getStatus()==AsyncTask.Status.RUNNING) )
            {
                activity.loadTask.cancel(true);
            }
        }
    }
}
