/*
 * Applies the choice from the main screen's trust dialog to the app in the activity's
 * selectedInfo. A change flips the app's two flags, adds or removes its package in both the trust
 * store and trustedApps, and posts message 3 so the rows rebuild. The dialog closes either way.
 */
package com.oppo.purebackground;

import android.content.DialogInterface;

final class TrustDialogListener implements DialogInterface.OnClickListener {
	private Purebackground_Main_Activity activity;

	TrustDialogListener(Purebackground_Main_Activity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which){
		// True only when the tapped item differs from the current state, where item 0 means
		// trusted and item 1 untrusted; for an app already in the list, tapping item 1 is a change
		// and tapping item 0 is not.
		final boolean forbidden = 
			(this.activity.selectedInfo.inTrustList && which == 1) 
			|| (!this.activity.selectedInfo.inTrustList && which == 0);

		if (forbidden) {
			if (!this.activity.selectedInfo.inTrustList) {
				this.activity.selectedInfo.inTrustList = 
					!this.activity.selectedInfo.inTrustList; 
			this.activity.selectedInfo.trusted = 
					this.activity.selectedInfo.trusted ? false : true; // inverse  
			  this.activity.trustStore.addBpmPackage(this.activity.selectedInfo.packageName);
			this.activity.trustedApps.add(this.activity.selectedInfo);
			}else {
				this.activity.selectedInfo.inTrustList = 
					!this.activity.selectedInfo.inTrustList;
				this.activity.selectedInfo.trusted = 
					this.activity.selectedInfo.trusted ? false : true; // inverse 
				this.activity.trustStore.removeBpmPackage(this.activity.selectedInfo.packageName);
				this.activity.trustedApps.remove(this.activity.selectedInfo);
			}

			// refresh the rows
			this.activity.handler.sendMessage(
					this.activity.handler.obtainMessage(3));
		}

		dialog.dismiss();
	}
}
