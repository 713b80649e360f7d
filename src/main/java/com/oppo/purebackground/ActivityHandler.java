/*
 * Runs actions on the trust-list activity from messages posted to this handler, one action per
 * message code. Code 0 starts a TopActivityTask and code 1 calls refreshIfChanged. Codes 2 and 6
 * update a preference icon for the package name carried in msg.obj. Code 3 updates list visibility
 * and code 4 refreshes UI state.
 */
package com.oppo.purebackground;

import android.os.Handler;
import android.os.Message;

final class ActivityHandler extends Handler {
	private PurebackgroundTopActivity activity;
	
	 ActivityHandler(PurebackgroundTopActivity r) {
		activity = r;
	}
	
	@Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
        case 0:
            activity.iconTask = new TopActivityTask(activity);
            activity.iconTask.execute();
            break;
        case 1:
        	PurebackgroundTopActivity.refreshIfChanged(activity);
        	break;
        case 2:
        	PurebackgroundTopActivity.updatePreferenceIcon(activity, msg.obj.toString()); 
        	break;
        case 3:
        	activity.updateListVisibility(); 
        	break;
        case 4:
        	activity.refreshUiState();
        	break;
        case 5:
        	// Code 5 starts another VisibleIconTask only while pendingIconCount is below the
        	// number of trusted apps; otherwise it resets the counter to 0.
        	if(activity.pendingIconCount < activity.trustedApps.size()) {
        		activity.appLoaderTask = new VisibleIconTask(activity);
        		activity.appLoaderTask.execute();
        		break;
            }
            activity.pendingIconCount = 0;
        	break;
        case 6:
        	PurebackgroundTopActivity.updatePreferenceIcon(activity, msg.obj.toString());
        	break;
        default:
            // Any code outside 0 to 6 throws, so senders must use only these codes.
            throw new IllegalArgumentException(
                    "Unknown message type " + msg.what);

        }
    }
}
