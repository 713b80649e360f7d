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
            activity.topActivityTask = new TopActivityTask(activity);
            activity.topActivityTask.execute();
            break;
        case 1:
        	activity.refreshTopActivity();
        	break;
        case 2:
        	activity.updateAppIcon(msg.obj.toString()); 
        	break;
        case 3:
        	activity.refreshList(); 
        	break;
        case 4:
        	activity.applyEnabledState();
        	break;
        case 5:
        	if(activity.loadedIconCount < activity.appList.size()) {
        		activity.visibleIconTask = new VisibleIconTask(activity);
        		activity.visibleIconTask.execute();
        		break;
            }
            activity.updateLoadState(0);
        	break;
        case 6:
        	activity.updateProgress(msg.obj.toString());
        	break;
        default:
            throw new IllegalArgumentException(
                    "Unknown message type " + msg.what);

        }
    }
}
