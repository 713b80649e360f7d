/*
 * Background task that asks the add-trust handler to refresh icons. It posts up to ten 102
 * messages carrying indices 0 to 9, and AddTrustHandler turns each one into an updateItemIcon
 * call. Its pre and post hooks do nothing, and it always returns null.
 */
package com.oppo.purebackground;

import android.os.AsyncTask;
import android.os.Message;

final class ProgressTask extends AsyncTask
{
    private Purebackground_AddTrust_Activity activity;

    ProgressTask( Purebackground_AddTrust_Activity activity )
    {
        this.activity = activity;
    }

    protected final void onPreExecute()
    {
    }

    protected final void onPostExecute( Object result )
    {
    }

    protected final Object doInBackground( Object[] params )
    {
        // stops as soon as the activity finishes or the list starts scrolling
        for( int i = 0; i < 10; i++ ) {
            // The check runs before each post, so if scrolling becomes true after index 3 is sent,
            // indices 4 to 9 are never posted.
            if( activity==null || activity.isFinishing() || activity.scrolling ) {
                return null;
            }
            Message message = Message.obtain();
            message.what = 102;
            message.obj = i;
            activity.handler.sendMessage( message );
        }
        return null;
    }
}
