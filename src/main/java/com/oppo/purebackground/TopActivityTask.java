/*
 * Background task that runs PurebackgroundTopActivity.loadApps on an AsyncTask worker thread; it
 * returns null and its pre and post hooks do nothing.
 */
package com.oppo.purebackground;

import android.os.AsyncTask;

final class TopActivityTask extends AsyncTask
{
    private PurebackgroundTopActivity activity;

    TopActivityTask( PurebackgroundTopActivity activity )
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
        PurebackgroundTopActivity.loadApps(activity);
        return null;
    }
}
