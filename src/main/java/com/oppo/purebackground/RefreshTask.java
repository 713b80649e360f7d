/*
 * Background task that runs loadCandidateApps for the add-trust activity on an AsyncTask worker
 * thread; its pre and post hooks are empty, so any list update has to be signalled from
 * loadCandidateApps itself.
 */
package com.oppo.purebackground;

import android.os.AsyncTask;

final class RefreshTask extends AsyncTask
{
    private Purebackground_AddTrust_Activity activity;

    RefreshTask( Purebackground_AddTrust_Activity activity )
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
        Purebackground_AddTrust_Activity.loadCandidateApps(activity);
        return null;
    }
}
