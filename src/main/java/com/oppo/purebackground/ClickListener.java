package com.oppo.purebackground;

import android.content.DialogInterface;

final class ClickListener implements DialogInterface.OnClickListener {
	private PurebackgroundTopActivity activity;
	
	ClickListener(PurebackgroundTopActivity r) {
		activity = r;
	}
	
	@Override
    public final void onClick(DialogInterface dialog, int which) { 
        boolean buttonPositive = (activity.selectedApp.inList && which == DialogInterface.BUTTON_NEGATIVE) 
                        || (!activity.selectedApp.inList  && which == DialogInterface.BUTTON_POSITIVE);
        if(buttonPositive) {     	
                        		 if(!activity.selectedApp.inList) {	 	                        			 
 	                    			activity.selectedApp.inList = !activity.selectedApp.inList;
 	                    			activity.selectedApp.checked = activity.selectedApp.checked? false : true;
 	                    			activity.listStore.addPackage(activity.selectedApp.packageName);
 	                    			activity.appList.add(activity.selectedApp);
                        		 }else {
                        			activity.selectedApp.inList = !activity.selectedApp.inList;
                        			activity.selectedApp.checked = activity.selectedApp.checked? false : true;
                        			
                        			activity.listStore.removePackage(activity.selectedApp.packageName);	 
                        			activity.appList.remove(activity.selectedApp);
                        			activity.removeApp(activity.selectedApp.packageName);
                        			
                        		 } 
                        
            }
            dialog.dismiss();

    }
}
