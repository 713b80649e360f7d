/*
 * Routes option-menu selections for the activity. The add-trust item opens the add-trust screen
 * and other items are ignored. Every selection is reported as handled by returning true.
 */
package com.oppo.purebackground;

import com.oppo.widget.OppoMenuItem;
import com.oppo.widget.OppoOptionMenuBar;

final class OptionsItemListener implements OppoOptionMenuBar.OnOptionsItemSelectedListener {
	private PurebackgroundTopActivity activity;
	
	OptionsItemListener(PurebackgroundTopActivity r) {
		activity = r;
	}
	
	@Override
    public final boolean onOptionsItemSelected(OppoMenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_add_trust:
                PurebackgroundTopActivity.openAddTrustActivity(activity);
                break;
            default:
                break;
        }
        return true;
    }
}
