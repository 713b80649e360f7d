/*
 * Hosts the main screen: a settings row and, when trust limiting is on, a section of trusted apps
 * and a section of up to three apps ranked by background traffic. Each onResume rebuilds the row
 * list, clears the four app lists and starts an AppScanner on a new thread, whose results
 * MessageHandler applies through handler. onPause, onStop and onDestroy cancel the scanner, and
 * onPause also drops pending messages. The lists, row adapters, selectedInfo, trustEnabled and
 * both stores are package-visible so the listeners and the handler can read and change them.
 */
package com.oppo.purebackground;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.oppo.widget.OppoSwitch;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class Purebackground_Main_Activity extends Activity {
    /**
     * Four app lists shared with MessageHandler: loaded apps not in the trust store's package
     * list, those flagged as trusted, those with background traffic, and the first three of the
     * ranking shown on screen.
     */
    List installedApps = new ArrayList();
    List trustedApps = new ArrayList();
	List topUsageApps = new ArrayList();
	List visibleTopApps = new ArrayList();

  	AppListAdapter trustedAppSection;
       AppListAdapter rankingSection;
       HintRowAdapter trustedHeaderRow;
       HintRowAdapter noAppsRow; 
    HintRowAdapter emptyTrustRow;
      SettingsRowAdapter settingsRow;
    /**
     * The app whose trust dialog is open; AppItemClickListener sets it and TrustDialogListener
     * reads it.
     */
    AppInfo selectedInfo;
    OverviewLabelComparator labelComparator = new OverviewLabelComparator(this);

    TrafficComparator usageComparator = new TrafficComparator(this);
  
    PackageIconCache iconHelper;
    /**
     * Mirrors the trust store's limit flag; while it is false, only the settings rows appear and
     * list taps do nothing.
     */
    boolean trustEnabled = true;

    /**
     * Row adapters in display order; rowAdapter is built over this list, and MessageHandler
     * refills it in place.
     */
    ArrayList rows = new ArrayList();

    CompositeListAdapter rowAdapter = null;
    private ListView listView = null;
    LayoutInflater inflater;
    private ActivityScanObserver loaderCallback;
    AppBackgroundManager trustStore = null;
    AppTrafficStats statsStore = null;
    private AppScanner appLoader;
  /**
   * Read from the stats store before each scan; message 2 measures each app's traffic since this
   * time.
   */
  long lastScanTime = 0;
    private OppoSwitch trustSwitch = null;

    private AdapterView.OnItemClickListener itemClickListener = new AppItemClickListener(this);
    /**
     * Created while the activity is being constructed on the UI thread, so its messages run on
     * that thread.
     */
    Handler handler = new MessageHandler(this);

    // formats a byte count as B, KB or MB
    static String toString(Purebackground_Main_Activity activity, long size){
	    int scale = 2;
	    float value;
	    String s;

	    // Same conversion as the ranking screen: 1048576 bytes per MB and 1024 per KB, rounded
	    // half up to two decimals, with whole bytes below 1024; for example, 3145728 gives "3.0
	    // MB".
	    if (size >= 1048576L){
		value = (float) (size / 1.048576E06);
		s = " MB";
	    }
	    else if (size >= 1024L){
		value = (float) (size / 1024.0);
		s = " KB";
	    }
	    else{
		value = size;
		s = " B";
		scale = 0;
	    }

	    return new BigDecimal(value).setScale(scale, BigDecimal.ROUND_HALF_UP).floatValue() + s;
    }

    private void stopLoader() {
	    if (this.appLoader!= null) {
		    this.appLoader.cancel();
	    }
    }


    /**
     * Reports false while the trust store does not exist.
     */
    private boolean isTrustEnabled() {
	    return this.trustStore != null ? this.trustStore.isLimitEnabled() : false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) 
   {
	    super.onCreate(savedInstanceState);        
	   requestWindowFeature (Window.FEATURE_INDETERMINATE_PROGRESS); 
	  this.setContentView(R.layout.bpm_main_activity);
	   ListView listView = (ListView)findViewById(R.id.app_list);
      
            // init the UI
             listView.setSaveEnabled(true);
	     listView.setItemsCanFocus(true);
	     listView.setTextFilterEnabled(true);
	     listView.setHeaderDividersEnabled(false);
	     listView.setDivider(null);
	        this.listView = listView;

  	    // Falls back to the platform default app icon.
  	    this.iconHelper = new PackageIconCache(this,
						   android.R.drawable.sym_def_app_icon);
		
	    this.loaderCallback = new ActivityScanObserver(this);

	    this.inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    this.trustStore = new AppBackgroundManager(this);

	    ActionBar actionBar = getActionBar();
	    if (actionBar != null) {
		actionBar.setDisplayHomeAsUpEnabled(true);
	    }

		this.trustSwitch = new OppoSwitch(this);
		final int rightPadding = getResources().getDimensionPixelSize(201654280);
		this.trustSwitch.setPadding(0, 0, rightPadding, 0);
		// The switch starts in the stored state, and its listener writes later changes back to the
		// trust store and asks the handler to rebuild the rows.
		this.trustEnabled = this.isTrustEnabled();
		this.trustSwitch.setChecked(this.trustEnabled);
		this.trustSwitch.setOnCheckedChangeListener(
			new TrustSwitchListener(this));

		// Only the custom-view display option is turned on, so the switch sits at the right,
		// centred vertically.
		actionBar.setDisplayOptions(
			ActionBar.DISPLAY_SHOW_CUSTOM, 
			ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(
			this.trustSwitch,
			new ActionBar.LayoutParams(
				ActionBar.LayoutParams.WRAP_CONTENT,
				ActionBar.LayoutParams.WRAP_CONTENT,
				Gravity.CENTER_VERTICAL | Gravity.RIGHT));

    }

    @Override
    public void onDestroy(){
	    this.stopLoader();
	    super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
	    final int itemId = item.getItemId();

	    switch(itemId){
	    case android.R.id.home:
		{
		    this.finish();
		}
		break;
	    default:
		break;
	    }

	    return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause(){
	    this.stopLoader();

	    // Pending scan results and refresh requests are dropped so none reach the list while
	    // paused; onResume starts a new scan anyway.
	    this.handler.removeMessages(2);
	    this.handler.removeMessages(3);
	    this.handler.removeMessages(1);

	    super.onPause();
    }

    @Override
    public void onResume(){
	    super.onResume();

	    // Re-read on every resume because the stored flag can change outside this screen; the
	    // restore-defaults receiver, for one, sets it.
	    this.trustEnabled = this.isTrustEnabled();
	    this.trustSwitch.setChecked(this.trustEnabled);
	
	    
            // Rows are chosen from whatever the lists held from the last pass, since the lists are
            // cleared only further down. Message 1 rebuilds the rows when the new scan ends.
            settingsRow = new SettingsRowAdapter(this, this);
	    trustedAppSection = new AppListAdapter(this, this.trustedApps, true);
	    rankingSection = new AppListAdapter(this, this.visibleTopApps, false);
            trustedHeaderRow = new HintRowAdapter(this, this, 2998L,R.string.to_add_you_trust);
	    new HintRowAdapter(this, this, 3998L,R.string.show_all_ranking);//not use
	    noAppsRow = new HintRowAdapter(this, this, 3999L,R.string.no_apps);
	    emptyTrustRow = new HintRowAdapter(this, this, 2999L,R.string.empty_trusted_apps);
	   

	    this.rows.clear();
		
	    LabelRowAdapter settingsLabel = new LabelRowAdapter(this, this, 980L,R.string.category_settings);
	 
	    LabelRowAdapter defaultAppSectionLabel = new LabelRowAdapter(this, this, 1000L,R.string.defaultapps_category);   

	  LabelRowAdapter rankAppSectionLabel = new LabelRowAdapter(this, this, 2000L,R.string.restrict_rank);


	    this.rows.add(settingsLabel);
	    this.rows.add(settingsRow);

	     if(trustEnabled){
		
		    this.rows.add(defaultAppSectionLabel); 
		    this.rows.add(trustedAppSection);
               if(installedApps.size() == 0){
                   this.rows.add(emptyTrustRow);
                   }else{
		    this.rows.add(trustedHeaderRow);
                  }
		 
	            this.rows.add(rankAppSectionLabel);
	            this.rows.add(rankingSection);

		    if(visibleTopApps.size() == 0){
			    this.rows.add(noAppsRow);
		    }
	     }

	    // A new adapter over rows is attached on every resume.
	    this.rowAdapter = new CompositeListAdapter(this.rows);

	    this.listView.setAdapter(this.rowAdapter);
	    //bind the adapter to the activity and set the item listener.
	    this.listView.setOnItemClickListener(this.itemClickListener);

	    // load app info
	    if(this.appLoader != null){
		// The earlier scanner is cancelled before the lists it fed are cleared.
		this.appLoader.cancel();
	    }

	    this.installedApps.clear();
	    this.trustedApps.clear();
            this.topUsageApps.clear();
            this.visibleTopApps.clear();

	    // A fresh stats store is opened each time, because message 1 closes and clears the
	    // previous one at the end of a scan.
	    this.statsStore = new AppTrafficStats(this);
	    this.appLoader = new AppScanner(this);
	
	    // This must be set before the thread starts, because message 2 reads it for each app.
	    this.lastScanTime = statsStore.getLastResetTime();
	    this.appLoader.setCallback(this.loaderCallback);
	    (new Thread(this.appLoader, "load_app_info")).start();	

    }

    @Override
    public void onStop(){
	    this.stopLoader();

	    super.onStop();
    }

}
