/*
 * Keeps the main screen's trust flag in step with the action bar switch. It saves the new state to
 * the trust store when that store exists, then posts message 3 so the rows rebuild with or without
 * the app sections.
 */
package com.oppo.purebackground;

import android.widget.CompoundButton;

final class TrustSwitchListener implements CompoundButton.OnCheckedChangeListener {
	private Purebackground_Main_Activity activity;

	TrustSwitchListener(Purebackground_Main_Activity activity) {
		this.activity = activity;
	}

	@Override
	public final void onCheckedChanged(
		CompoundButton buttonView, boolean isChecked)
	{
		this.activity.trustEnabled = isChecked;
		if (this.activity.trustStore != null) {
			this.activity.trustStore.setLimitEnabled(this.activity.trustEnabled);
		}
		
		// refresh the rows
		this.activity.handler.sendMessage(
			this.activity.handler.obtainMessage(3));
	}
}
