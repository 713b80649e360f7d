/*
 * Applies results from the background app scan on the main thread and rebuilds the main screen's
 * row list. Message 2 carries one scanned app, turns it into an AppInfo with label and traffic
 * figures, files it into the activity's shared lists and re-sorts them. Message 1 marks the end of
 * the scan, picks the top ranked apps and closes the stats store. Message 3 only rebuilds the rows
 * from the current lists, and each branch that changes rows or lists then notifies rowAdapter.
 */
package com.oppo.purebackground;

import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.Message;

import java.util.Collections;

final class MessageHandler extends Handler {
    private Purebackground_Main_Activity activity;

    MessageHandler(Purebackground_Main_Activity activity) {
        super();

        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message message){
	// 1: loading finished, 2: one app loaded, 3: refresh the rows
	if (1 == message.what)
	{
		// The ranked list is already sorted by usageComparator in message 2, so its first entries
		// are the top ones; 5 ranked apps give 3 visible, 2 give 2, and 0 give none.
		// visibleTopApps is cleared in the activity's onResume before each scan, so this appends
		// to an empty list.
		int rankCount = this.activity.topUsageApps.size();
		
		int rankNumber = rankCount > 3?3:rankCount;
		
	        for(int index = 0;index < rankNumber;index++){
		this.activity.visibleTopApps.add(this.activity.topUsageApps.get(index));
		}
		
           /*destroy stats*/
                   this.activity.statsStore.close();
                   this.activity.statsStore = null;
                    // rows is cleared and refilled in place, and then rowAdapter, built over it in
                    // the activity's onResume, is told to redraw.
                    this.activity.rows.clear();
                    // New section adapters are built so they wrap the current lists. The hint rows
                    // carry fixed ids that AppItemClickListener matches, such as 2998 for the
                    // add-trust row.
                    this.activity.settingsRow= new SettingsRowAdapter(this.activity, this.activity);
			    this.activity.trustedAppSection = new AppListAdapter(this.activity, this.activity.trustedApps, true);
			    this.activity.rankingSection = new AppListAdapter(this.activity, this.activity.visibleTopApps, false);
		            this.activity.trustedHeaderRow = new HintRowAdapter(this.activity, this.activity, 2998L,R.string.to_add_you_trust);
			     new HintRowAdapter(this.activity, this.activity, 3998L,R.string.show_all_ranking);//not use
			     this.activity.noAppsRow = new HintRowAdapter(this.activity, this.activity, 3999L,R.string.no_apps);
			     this.activity.emptyTrustRow = new HintRowAdapter(this.activity, this.activity, 2999L,R.string.empty_trusted_apps);

		    	
	            LabelRowAdapter settingsLabel = new LabelRowAdapter(this.activity, this.activity, 980L,R.string.category_settings);
	              LabelRowAdapter defaultAppSectionLabel = new LabelRowAdapter(this.activity, this.activity, 1000L,R.string.defaultapps_category); 
	            LabelRowAdapter rankAppSectionLabel = new LabelRowAdapter(this.activity, this.activity, 2000L,R.string.restrict_rank); 
		   
		    this.activity.rows.add(settingsLabel);
		    this.activity.rows.add(this.activity.settingsRow);
		    // With trust disabled, only the settings label and row remain and all app sections are
		    // left out.
		    if(this.activity.trustEnabled){
			    this.activity.rows.add(defaultAppSectionLabel); 
			    this.activity.rows.add(this.activity.trustedAppSection);
                             // The add-trust hint appears only once at least one app has loaded;
                             // until then the empty-trust hint is shown.
                             if(this.activity.installedApps.size() == 0){
                              this.activity.rows.add(this.activity.emptyTrustRow);
                             }else{
			    this.activity.rows.add(this.activity.trustedHeaderRow);
				}
			    this.activity.rows.add(rankAppSectionLabel);
		            this.activity.rows.add(this.activity.rankingSection);
			    
                               if(this.activity.visibleTopApps.size() == 0){
			    this.activity.rows.add(this.activity.noAppsRow);
		    	      }
		   } 
            this.activity.rowAdapter.notifyDataSetChanged();

        }else if(2 == message.what){
	      //add info element
	    
	     Object[] message_body = (Object[])(message.obj);
            // message.obj is a two-element array holding the app's ApplicationInfo and a flag that
            // marks it as in the trust list.
            ApplicationInfo appInfo = (ApplicationInfo)(message_body[0]);

	    // parseBoolean of the flag's string form gives true only for "true" in any letter case;
	    // any other value, including null, gives false.
	    boolean isforbidden = Boolean.parseBoolean(""+(message_body[1]));
     
	    AppInfo info = new AppInfo();
	    info.packageName = appInfo.packageName;
	    info.uid = appInfo.uid;
	    info.inTrustList = isforbidden;
	    info.trusted = info.inTrustList;
	    info.label =appInfo.loadLabel((this.activity.getPackageManager())).toString( );
			
	    // The stats store is pointed at this app and then measured since lastScanTime, which the
	    // activity reads before the scan starts. The two traffic getters depend on this order.
	    this.activity.statsStore.setAppInfo(appInfo);
	    this.activity.statsStore.updateSince(this.activity.lastScanTime);	
	    info.traffic = this.activity.statsStore.getBackgroundTraffic();
	    info.totalTraffic = this.activity.statsStore.getTotalTraffic();
	 
	    // Apps whose package is in the trust store's package list are dropped: they join no list
	    // and cause no redraw.
	    if(!this.activity.trustStore.getPkgList().contains(appInfo.packageName)){
	    this.activity.installedApps.add(info);
		if(isforbidden){
			this.activity.trustedApps.add(info);
	
		}
		// Only apps with nonzero background traffic enter the ranking.
		if(0 != info.traffic ){
	            this.activity.topUsageApps.add(info);
		}
		//sort these lists
		Collections.sort(this.activity.installedApps,this.activity.labelComparator);
		Collections.sort(this.activity.trustedApps,this.activity.labelComparator);
                 Collections.sort(this.activity.topUsageApps, this.activity.usageComparator);
		 
	        this.activity.rowAdapter.notifyDataSetChanged();
	    }
        
	    
        }else if(3 == message.what){
		// Sent after a trust change or a switch toggle. It rebuilds the rows from the lists as
		// they stand, without recomputing visibleTopApps or touching the stats store.
		this.activity.settingsRow = new SettingsRowAdapter(this.activity, this.activity);
		this.activity.trustedAppSection = new AppListAdapter(this.activity, this.activity.trustedApps, true);
			this.activity.rankingSection = new AppListAdapter(this.activity, this.activity.visibleTopApps, false);
			this.activity.trustedHeaderRow = new HintRowAdapter(this.activity, this.activity, 2998L,R.string.to_add_you_trust);
			     new HintRowAdapter(this.activity, this.activity, 3998L,R.string.show_all_ranking);//not use
			    this.activity.noAppsRow = new HintRowAdapter(this.activity, this.activity, 3999L,R.string.no_apps);
			    this.activity.emptyTrustRow = new HintRowAdapter(this.activity, this.activity, 2999L,R.string.empty_trusted_apps);

		    this.activity.rows.clear();
		
	           LabelRowAdapter settingsLabel = new LabelRowAdapter(this.activity, this.activity, 980L,R.string.category_settings);
	             LabelRowAdapter defaultAppSectionLabel = new LabelRowAdapter(this.activity, this.activity, 1000L,R.string.defaultapps_category);   
	           LabelRowAdapter rankAppSectionLabel = new LabelRowAdapter(this.activity, this.activity, 2000L,R.string.restrict_rank);
	   
		    this.activity.rows.add(settingsLabel);
		    this.activity.rows.add(this.activity.settingsRow);
		    if(this.activity.trustEnabled){
			    this.activity.rows.add(defaultAppSectionLabel); 
			    this.activity.rows.add(this.activity.trustedAppSection);
                            if(this.activity.installedApps.size() == 0){
                                    this.activity.rows.add(this.activity.emptyTrustRow);
                               }else{
			       this.activity.rows.add(this.activity.trustedHeaderRow);
	                              }
			    this.activity.rows.add(rankAppSectionLabel);
		            this.activity.rows.add(this.activity.rankingSection);
			    if(this.activity.visibleTopApps.size() == 0){
			    this.activity.rows.add(this.activity.noAppsRow);
		    	      }
		    }

		    this.activity.rowAdapter.notifyDataSetChanged();
	}
	
    }
}
