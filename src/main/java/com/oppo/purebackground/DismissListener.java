/*
 * Clears the activity's dialogShowing flag when the dialog is dismissed, the counterpart of
 * CancelListener.
 */
package com.oppo.purebackground;

import android.content.DialogInterface;

final class DismissListener implements DialogInterface.OnDismissListener {
	private PurebackgroundTopActivity activity;
	
	DismissListener(PurebackgroundTopActivity r) {
		activity = r;
	}
	
	@Override
	public final void onDismiss(DialogInterface arg0) {
		
		activity.dialogShowing = false;	
	}

}
