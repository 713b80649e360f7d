package com.oppo.purebackground;

import android.widget.CompoundButton;

final class SwitchCheckListener2 implements CompoundButton.OnCheckedChangeListener {
	private PurebackgroundTopActivity activity;
	
	SwitchCheckListener2(PurebackgroundTopActivity r) {
		activity = r;
	}
	
	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		activity.pureBackgroundEnabled = isChecked;
		activity.saveEnabledState(activity.pureBackgroundEnabled);
        if(!activity.pureBackgroundEnabled) {
        	activity.listView.setEnabled(false);
        	activity.listView.setClickable(false);
        	if(activity.switchView != null)
        		activity.switchView.setEnabled(false);
        	if(activity.switchPreference != null){
        		activity.switchPreference.setEnabled(false);
        		activity.statusPreference.setSummary(R.string.appstatus_disable);
        	}
        	activity.optionMenuBar.setMenuItemEnabled(R.id.clear_all_menuitem, false);
        	activity.optionMenuBar.invalidateOptionMenuBar();
        	activity.statusText.setText(R.string.appstatus_disable);
        	
        }else {
        	activity.listView.setEnabled(true);
        	activity.listView.setClickable(true);
        	if(activity.switchView != null)
        		activity.switchView.setEnabled(true);
        	if(activity.switchPreference != null){
        		activity.switchPreference.setEnabled(true);
        		activity.statusPreference.setSummary(R.string.appstatus_enable);
        	}
        	activity.optionMenuBar.setMenuItemEnabled(R.id.clear_all_menuitem, true);
        	activity.optionMenuBar.invalidateOptionMenuBar();
        	activity.statusText.setText(R.string.appstatus_enable);
        }
	}

}
