/*
 * Carries out the add-trust screen's work on the looper thread this handler is bound to, choosing
 * the action by message code. Code 100 starts a RefreshTask to load candidates, and 101 starts a
 * ProgressTask for icons. Code 102 refreshes the icon at one index, 103 builds a new adapter over
 * candidateApps and sets up the list, and 104 only redraws the current adapter. Any other code is
 * ignored.
 */
package com.oppo.purebackground;

import android.os.Handler;
import android.os.Message;

final class AddTrustHandler extends Handler
{
    private Purebackground_AddTrust_Activity activity;
    AddTrustHandler( Purebackground_AddTrust_Activity activity )
    {
        this.activity = activity;
    }
    public final void handleMessage( Message msg )
    {
        if( msg.what==101 )
        {
            activity.loadTask = new ProgressTask(activity);
            activity.loadTask.execute( new Void[0] );
        }
        else if( msg.what==102 )
        {
            Purebackground_AddTrust_Activity.updateItemIcon( activity, (Integer)msg.obj );
        }
        else if( msg.what==100 )
        {
            activity.scanTask = new RefreshTask(activity);
            activity.scanTask.execute( new Void[0] );
        }
        else if( msg.what==103 )
        {
            activity.adapter = new AddTrustAdapter(activity, activity.candidateApps);
            activity.adapter.notifyDataSetChanged();
            activity.setupListView();
        }
        else if( msg.what==104 )
        {
            // This relies on a 103 message having already created the adapter.
            activity.adapter.notifyDataSetChanged();
        }
    }
}
