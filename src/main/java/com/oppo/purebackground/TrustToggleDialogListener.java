/*
 * Applies the choice made in the ranking screen's trust dialog to the selected app. It flips
 * inTrustList and trusted together, adds the package to or removes it from the activity's
 * trustStore, and refreshes the adapter. The dialog is dismissed whichever entry was chosen.
 */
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
        boolean execute = ( activity.selectedInfo.inTrustList && which == 1 )
                || ( !activity.selectedInfo.inTrustList && which == 0 );
        // Choice 0 adds an app that is not yet in the list and choice 1 removes one that is; for
        // example, choosing 0 for an app already in the list changes nothing.
        if( execute ) {
            if( !activity.selectedInfo.inTrustList ) {
                activity.selectedInfo.inTrustList = !activity.selectedInfo.inTrustList;
                activity.selectedInfo.trusted = !activity.selectedInfo.trusted;
                // The store is updated after the in-memory flags, and the row's switch image
                // follows inTrustList on the next redraw.
                activity.trustStore.addBpmPackage( activity.selectedInfo.packageName );
            } else {
                activity.selectedInfo.inTrustList = !activity.selectedInfo.inTrustList;
                activity.selectedInfo.trusted = !activity.selectedInfo.trusted;
                activity.trustStore.removeBpmPackage( activity.selectedInfo.packageName );
            }
            activity.adapter.notifyDataSetChanged();
        }
        dialog.dismiss();
    }

}
