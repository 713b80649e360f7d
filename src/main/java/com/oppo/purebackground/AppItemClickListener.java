/*
 * Routes taps on the main screen's list by row id, and does so only while the activity's
 * trustEnabled flag is set. The add-trust row and the full-ranking row pack app data into a Bundle
 * and open another screen. A tap on a trusted or ranked app row stores that app as the activity's
 * selectedInfo and shows a two-choice trust dialog, whose answer TrustDialogListener handles. All
 * data is read from lists the activity shares with MessageHandler, which fills them.
 */
package com.oppo.purebackground;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

 final class AppItemClickListener implements AdapterView.OnItemClickListener 
{
    private Purebackground_Main_Activity activity;

    AppItemClickListener(Purebackground_Main_Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView parent,
                View view, int position, long id) {
            
	if (this.activity.trustEnabled) {
		// 2998: "add trusted apps" row, 3998: full ranking row,
		// 2500..2997: trusted apps, 3000..3997: ranked apps
		if(id ==  2998L){
			  // Nothing opens while the list is null or no apps have been loaded yet.
			  if(this.activity.installedApps == null || this.activity.installedApps.size() == 0){
			  }else{
                              // Six parallel lists hold one entry per app at the same index, with
                              // numbers and flags stored as strings. Each list must get exactly
                              // one entry per app, in the same order, because the receiving screen
                              // reads them back by index.
                              List mPkgNameList = new ArrayList();
                              List mLabelList = new ArrayList();
                              List mUidList = new ArrayList();
                              List mBgTfcList = new ArrayList();
                              List mToTfcList = new ArrayList();
                              List mInTrustList = new ArrayList();            
                              List mTrustedPkgs = this.activity.trustStore.getPkgList();
                              Iterator iterator = this.activity.installedApps.iterator();
                              while(iterator.hasNext()){
                               AppInfo m = (AppInfo)iterator.next();
			      // Null entries are skipped, and so are apps whose package is already in the
			      // trust store's package list, so the next screen offers only the others.
			      if((m != null)&&(!mTrustedPkgs.contains(m.packageName))){
				    mPkgNameList.add(m.packageName);
				    mLabelList.add(m.label);
				    mUidList.add("" + m.uid);
				    mBgTfcList.add("" + m.traffic);
				    mToTfcList.add("" + m.totalTraffic);
				    mInTrustList.add("" + m.inTrustList);
 
			      }
                              }
	                      Intent intent =  new Intent();
			      Bundle bundle = new Bundle();
			      // The casts hold because every list here was created as an ArrayList, which
			      // putStringArrayList requires.
			      bundle.putStringArrayList("mPkgNameList", (ArrayList)mPkgNameList); 
			      bundle.putStringArrayList("mLabelList", (ArrayList)mLabelList);  
			      bundle.putStringArrayList("mUidList", (ArrayList)mUidList);
			      bundle.putStringArrayList("mBgTfcList", (ArrayList)mBgTfcList); 
			      bundle.putStringArrayList("mToTfcList", (ArrayList)mToTfcList); 
			      bundle.putStringArrayList("mInTrustList", (ArrayList)mInTrustList); 

			      intent.setClass(this.activity,Purebackground_AddTrust_Activity.class);
	                      intent.putExtras(bundle);
	     		      this.activity.startActivity(intent);


			  }
	  
		    
		}else if(id ==  3998L){     
           if(this.activity.topUsageApps == null || this.activity.topUsageApps.size() == 0){
			  }else{
                              List mPkgNameList = new ArrayList();
                              List mLabelList = new ArrayList();
                              List mUidList = new ArrayList();
                              List mBgTfcList = new ArrayList();
                              List mToTfcList = new ArrayList();
                              List mInTrustList = new ArrayList();            
                              // Unlike the add-trust branch, every ranked app is sent, with no
                              // trust-store filter.
                              Iterator iterator = this.activity.topUsageApps.iterator();
                              while(iterator.hasNext()){
                               AppInfo m = (AppInfo)iterator.next();
			      if(m != null){
				    mPkgNameList.add(m.packageName);
				    mLabelList.add(m.label);
				    mUidList.add("" + m.uid);
				    mBgTfcList.add("" + m.traffic);
				    mToTfcList.add("" + m.totalTraffic);
				    mInTrustList.add("" + m.inTrustList);
 
			      }
                              }

		             	// These are the UIDs of every installed app, not just the ranked ones. The
		             	// ranking screen keeps them and records traffic for all of them on its
		             	// refresh action.
		             	List mUidList_all = new ArrayList();
                                 Iterator iterator_2 = this.activity.installedApps.iterator();
                               while(iterator_2.hasNext()){
                               AppInfo m_1 = (AppInfo)iterator_2.next();
			      if(m_1 != null){
				   mUidList_all.add("" + m_1.uid);
			      }
                              }

	                      Intent intent =  new Intent();
			      Bundle bundle = new Bundle();
			      bundle.putStringArrayList("mPkgNameList", (ArrayList)mPkgNameList); 
			      bundle.putStringArrayList("mLabelList", (ArrayList)mLabelList);  
			      bundle.putStringArrayList("mUidList", (ArrayList)mUidList);
			      bundle.putStringArrayList("mBgTfcList", (ArrayList)mBgTfcList); 
			      bundle.putStringArrayList("mToTfcList", (ArrayList)mToTfcList); 
			      bundle.putStringArrayList("mInTrustList", (ArrayList)mInTrustList);
                                   bundle.putStringArrayList("mUidList_all", (ArrayList)mUidList_all);				 
			      intent.setClass(this.activity,Purebackground_BgTfcRanking_Activity.class);
	                      intent.putExtras(bundle);
	     	            this.activity.startActivity(intent);
			  }
			 
		
		}else if((id >= 2500L)&&(id < 2998L)){ 
	      // Row ids from 2500 map straight to positions in trustedApps; for example, id 2503 reads
	      // trustedApps.get(3). The row ids must stay in step with that list's order.
	      int index = (int)(id - 2500L);
              
	        AppInfo app_info = (AppInfo)this.activity.trustedApps.get(index);
	        if(app_info != null) {
		        // selectedInfo is shared state that TrustDialogListener reads when the user picks
		        // a choice, so it must be set before the dialog is shown.
		        this.activity.selectedInfo = app_info;

		// Item 0 is the trusted choice and item 1 the untrusted one, so the preselected item
		// follows the app's current inTrustList flag, which the listener compares with the tapped
		// item.
		final int checkedItem = this.activity.selectedInfo.inTrustList ? 0:1;
		DialogInterface.OnClickListener itemClickListener = new TrustDialogListener(this.activity);

		final AlertDialog.Builder adb = new AlertDialog.Builder(this.activity);
		// Cancel passes a null listener, so it only closes the dialog and changes nothing.
		adb.setTitle(R.string.restrict_title)
		    .setSingleChoiceItems(
			    new String[]{this.activity.getString(R.string.trusted_dialog),this.activity.getString(R.string.untrusted_dialog)},
			    checkedItem, itemClickListener)
		    .setNegativeButton(android.R.string.cancel, null).show();
        	}
	    }else if(( id >= 3000L)&&(id < 3998L)){
              // Ids from 3000 map into topUsageApps in the same way; for example, id 3001 reads
              // topUsageApps.get(1). The dialog that follows is the same as for trusted rows.
              int index = (int)(id - 3000L);   
	      AppInfo app_info = (AppInfo)this.activity.topUsageApps.get(index);
	        if(app_info != null){
		        this.activity.selectedInfo = app_info;

		final int checkedItem = this.activity.selectedInfo.inTrustList ? 0:1;
		DialogInterface.OnClickListener itemClickListener = new TrustDialogListener(this.activity);

		final AlertDialog.Builder adb = new AlertDialog.Builder(this.activity);
		adb.setTitle(R.string.restrict_title)
		    .setSingleChoiceItems(
			    new String[]{this.activity.getString(R.string.trusted_dialog),this.activity.getString(R.string.untrusted_dialog)},
			    checkedItem, itemClickListener)
		    .setNegativeButton(android.R.string.cancel, null).show();
        	}
		
	    }
	}
     }
}
