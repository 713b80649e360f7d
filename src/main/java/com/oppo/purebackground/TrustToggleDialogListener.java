package com.oppo.purebackground;

import android.content.DialogInterface;

final class TrustToggleDialogListener implements DialogInterface.OnClickListener
{

    private Purebackground_BgTfcRanking_Activity activity;

    TrustToggleDialogListener( Purebackground_BgTfcRanking_Activity activity )
    {
        this.activity = activity;
    }

    public final void onClick( DialogInterface dialog, int which )
    {
        // only act when the chosen entry differs from the current state
        boolean execute = ( activity.selectedApp.isRestricted && which == 1 )
                || ( !activity.selectedApp.isRestricted && which == 0 );
        if( execute ) {
            if( !activity.selectedApp.isRestricted ) {
                activity.selectedApp.isRestricted = !activity.selectedApp.isRestricted;
                activity.selectedApp.trusted = !activity.selectedApp.trusted;
                activity.bpmManager.addBpmPackage( activity.selectedApp.packageName );
            } else {
                activity.selectedApp.isRestricted = !activity.selectedApp.isRestricted;
                activity.selectedApp.trusted = !activity.selectedApp.trusted;
                activity.bpmManager.removeBpmPackage( activity.selectedApp.packageName );
            }
            activity.adapter.notifyDataSetChanged();
        }
        dialog.dismiss();
    }

}
