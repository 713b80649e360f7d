/*
 * Applies the trust switch. It stores the new state in the activity, persists it through
 * setTrustEnabled, and enables or disables the app list, the select and use-info categories and
 * the add-trust menu item together. The use-info summary and summaryText show bpm_page_guide_use
 * when off and bpm_page_guide_nouse when on. The two branches mirror each other, so a control
 * added to one needs the opposite setting in the other.
 */
package com.oppo.purebackground;

import android.widget.CompoundButton;

final class SwitchCheckListener2 implements CompoundButton.OnCheckedChangeListener {
	private PurebackgroundTopActivity activity;
	
	SwitchCheckListener2(PurebackgroundTopActivity r) {
		activity = r;
	}
	
	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		activity.trustEnabled = isChecked;
		PurebackgroundTopActivity.setTrustEnabled(activity, activity.trustEnabled);
        if(!activity.trustEnabled) {
        	activity.appListView.setEnabled(false);
        	activity.appListView.setClickable(false);
        	// Both categories may be null and are checked first; useInfoPreference is updated only
        	// when useInfoCategory exists.
        	if(activity.selectCategory != null)
        		activity.selectCategory.setEnabled(false);
        	if(activity.useInfoCategory != null){
        		activity.useInfoCategory.setEnabled(false);
        		activity.useInfoPreference.setSummary(R.string.bpm_page_guide_use);
        	}
        	activity.optionMenuBar.setMenuItemEnabled(R.id.action_add_trust, false);
        	activity.optionMenuBar.invalidateOptionMenuBar();
        	activity.summaryText.setText(R.string.bpm_page_guide_use);
        	
        }else {
        	activity.appListView.setEnabled(true);
        	activity.appListView.setClickable(true);
        	if(activity.selectCategory != null)
        		activity.selectCategory.setEnabled(true);
        	if(activity.useInfoCategory != null){
        		activity.useInfoCategory.setEnabled(true);
        		activity.useInfoPreference.setSummary(R.string.bpm_page_guide_nouse);
        	}
        	activity.optionMenuBar.setMenuItemEnabled(R.id.action_add_trust, true);
        	activity.optionMenuBar.invalidateOptionMenuBar();
        	activity.summaryText.setText(R.string.bpm_page_guide_nouse);
        }
	}

}
