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
            activity.progressTask = new ProgressTask(activity);
            activity.progressTask.execute( new Void[0] );
        }
        else if( msg.what==102 )
        {
            Purebackground_AddTrust_Activity.updateProgress( activity, (Integer)msg.obj );
        }
        else if( msg.what==100 )
        {
            activity.refreshTask = new RefreshTask(activity);
            activity.refreshTask.execute( new Void[0] );
        }
        else if( msg.what==103 )
        {
            activity.adapter = new AddTrustAdapter(activity, activity.items);
            activity.adapter.notifyDataSetChanged();
            activity.refreshTitle();
        }
        else if( msg.what==104 )
        {
            activity.adapter.notifyDataSetChanged();
        }
    }
}
