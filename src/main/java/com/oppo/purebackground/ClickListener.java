/*
 * Handles the buttons of the confirmation dialog for activity.pendingApp. Which button confirms
 * depends on the app's state: positive when it is outside the trust list, negative when it is
 * inside. Confirming flips inTrustList and trusted. It then adds or removes the package in
 * trustManager and trustedApps, and removal also calls removeTrustedApp. Every button dismisses
 * the dialog.
 */
package com.oppo.purebackground;

import android.content.DialogInterface;

final class ClickListener implements DialogInterface.OnClickListener {
	private PurebackgroundTopActivity activity;
	
	ClickListener(PurebackgroundTopActivity r) {
		activity = r;
	}
	
	@Override
    public final void onClick(DialogInterface dialog, int which) { 
        // For example, an app in the list with NEGATIVE pressed gives true (remove). An app not in
        // the list with NEGATIVE pressed gives false (no change).
        boolean buttonPositive = (activity.pendingApp.inTrustList && which == DialogInterface.BUTTON_NEGATIVE) 
                        || (!activity.pendingApp.inTrustList  && which == DialogInterface.BUTTON_POSITIVE);
        if(buttonPositive) {     	
                        		 if(!activity.pendingApp.inTrustList) {	 	                        			 
 	                    			activity.pendingApp.inTrustList = !activity.pendingApp.inTrustList;
 	                    			activity.pendingApp.trusted = activity.pendingApp.trusted? false : true;
 	                    			activity.trustManager.addBpmPackage(activity.pendingApp.packageName);
 	                    			activity.trustedApps.add(activity.pendingApp);
                        		 }else {
                        			activity.pendingApp.inTrustList = !activity.pendingApp.inTrustList;
                        			activity.pendingApp.trusted = activity.pendingApp.trusted? false : true;
                        			
                        			activity.trustManager.removeBpmPackage(activity.pendingApp.packageName);	 
                        			activity.trustedApps.remove(activity.pendingApp);
                        			PurebackgroundTopActivity.removeTrustedApp(activity, activity.pendingApp.packageName);
                        			
                        		 } 
                        
            }
            dialog.dismiss();

    }
}
