/*
 * Clears the activity's dialogShowing flag when the dialog is cancelled, the counterpart of
 * DismissListener.
 */
package com.oppo.purebackground;

import android.content.DialogInterface;

final class CancelListener implements DialogInterface.OnCancelListener {
	private PurebackgroundTopActivity activity;
	
	CancelListener(PurebackgroundTopActivity r) {
		activity = r;
	}
	
	@Override
	public final void onCancel(DialogInterface arg0) {
		activity.dialogShowing = false;
	}
}
