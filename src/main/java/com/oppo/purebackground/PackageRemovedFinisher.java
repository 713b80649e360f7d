/*
 * Closes its add-trust activity when the custom package-removed broadcast sent by
 * PackageChangeReceiver arrives, so a candidate list that may include the removed app is not left
 * on screen.
 */
package com.oppo.purebackground;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class PackageRemovedFinisher extends BroadcastReceiver
{
    private Purebackground_AddTrust_Activity activity;

    PackageRemovedFinisher( Purebackground_AddTrust_Activity activity )
    {
        this.activity = activity;
    }

    public final void onReceive( Context context, Intent intent )
    {
        if( intent.getAction().equals("oppo.intent.action.PACKAGE_REMOVED") )
        {
            activity.finish();
        }
    }

}
