/*
 * Shows the background-traffic ranking handed over in the launching Intent and offers a refresh
 * action. onCreate rebuilds AppInfo objects from parallel string lists in the extras and keeps the
 * full UID list for later. When a last reset time exists, it shows that time as a list footer. The
 * refresh item hides the list, shows the progress view with the current time, records traffic for
 * the kept UIDs and closes the stats store; a later refresh opens a new one. Row taps go to
 * RankingItemClickListener, and showTrustDialog offers the trust choice for one app.
 */
package com.oppo.purebackground;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class Purebackground_BgTfcRanking_Activity extends Activity {
    RankingAdapter adapter;
    LayoutInflater inflater;
	/**
	 * Time of the last stats reset, or 0 when there is none; it decides whether a footer exists to
	 * remove on refresh.
	 */
	private long lastScanTime = 0;

    List appInfos = new ArrayList();
	 private TextView footerTimeView;
         private TextView emptyView;
       private View footerView;
    AppInfo selectedInfo;
	/**
	 * UIDs of every installed app from the extras, stored as Integers and passed to recordTraffic
	 * on refresh.
	 */
	private List uidList = new ArrayList();
    private ListView listView = null;
    private AdapterView.OnItemClickListener itemClickListener = new RankingItemClickListener(this);
	  AppBackgroundManager trustStore = null;
	private AppTrafficStats statsStore = null;
	 @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bg_tfc_ranking_activity);
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		trustStore = new AppBackgroundManager(this);
		statsStore = new AppTrafficStats(getApplicationContext());

        Bundle mExtras = getIntent().getExtras();
        // The extras must hold these lists with equal sizes, one entry per app at the same index.
        // The loop reads them all up to the size of mPkgNameList, and a number string that does
        // not parse makes valueOf throw.
        List mPkgNameList = mExtras.getStringArrayList("mPkgNameList");
      List mLabelList = mExtras.getStringArrayList("mLabelList");
         List mUidList = mExtras.getStringArrayList("mUidList");
          List mBgTfcList = mExtras.getStringArrayList("mBgTfcList");
         List mToTfcList = mExtras.getStringArrayList("mToTfcList");
       List mInTrustList = mExtras.getStringArrayList("mInTrustList");

		int size = mPkgNameList.size();
		for (int i = 0; i < size; ++i) {
			final AppInfo m = new AppInfo();
			m.packageName = (String)mPkgNameList.get(i);
			m.label = (String)mLabelList.get(i);
			m.uid = Integer.valueOf((String)mUidList.get(i));
			m.traffic = Long.valueOf((String)mBgTfcList.get(i));
			m.totalTraffic = Long.valueOf((String)mToTfcList.get(i));
			m.inTrustList = Boolean.valueOf((String)mInTrustList.get(i));
			// trusted starts equal to inTrustList, matching how the main screen builds its
			// entries.
			m.trusted = m.inTrustList;

			appInfos.add(m);
               }
		List mUidList_all = mExtras.getStringArrayList("mUidList_all");
		int mUidList_all_size = mUidList_all.size();
		for (int i = 0; i < mUidList_all_size; ++i) {
			int mPri = Integer.valueOf((String)mUidList_all.get(i));
			uidList.add(Integer.valueOf(mPri));
		}


        adapter = new RankingAdapter(this, appInfos);

		ListView listView =  (ListView)findViewById(R.id.list_ranking);
		listView.setSaveEnabled(true);
		listView.setItemsCanFocus(false);
		listView.setTextFilterEnabled(true);

			this.listView = listView;

	          // A reset time of 0 means there was no earlier reset, so no footer is added;
	          // otherwise the footer shows the time through formatTime.
	          this.lastScanTime = statsStore.getLastResetTime();
               if(  this.lastScanTime   !=0  ){
		      footerView = getLayoutInflater().inflate(R.layout.bg_tfc_footer, null);
	         footerTimeView = (TextView)footerView.findViewById(R.id.rankings_time);
                 footerTimeView.setText(formatTime(this.lastScanTime));
		       this.listView.addFooterView(footerView);  

                  }  

        // bind the adapter
        this.listView.setAdapter(adapter);
        this.listView.setOnItemClickListener(this.itemClickListener);
	// Looked up here so that onResume, which runs after onCreate, can show or hide it.
	this.emptyView = (TextView) this.findViewById(R.id.empty_ranking);
    }

    /**
     * Calendar months are zero-based, hence the plus one. The format zero-pads month, day and
     * minute to two digits and pads the hour with a space, so 9:05 shows as " 9:05".
     */
    private static String formatTime(long timeInMillis) {
		Date date = new Date(timeInMillis);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);

		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;
		int dayOfMonth = calendar.get(Calendar.DATE);
		int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		
		final String timeFormat = "%d-%02d-%02d %2d:%02d";
		return String.format(timeFormat, year, month, dayOfMonth, hourOfDay, minute);
	}

    // shows the trust / restrict choice for the given app
    static void showTrustDialog(Purebackground_BgTfcRanking_Activity activity, AppInfo info) {
	    if (info != null) {
		activity.selectedInfo = info;

		// Item 0 is trusted and item 1 untrusted, so the preselection follows the app's current
		// flag; Cancel has no listener and only closes the dialog.
		final int checkedItem = info.inTrustList ? 0:1;
		new AlertDialog.Builder(activity).setTitle(R.string.restrict_title)
		    .setSingleChoiceItems(
			    new String[]{activity.getString(R.string.trusted_dialog),activity.getString(R.string.untrusted_dialog)},
			    checkedItem, new TrustToggleDialogListener(activity))
		    .setNegativeButton(android.R.string.cancel, null).show();
	    }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
	    super.onCreateOptionsMenu(menu);
	    // Item id 0 is the refresh action handled in onOptionsItemSelected.
	    menu.add(0, 0, 0, this.getString(R.string.refresh));

	    return true;
    }

    @Override
    protected void onDestroy(){
	    if (statsStore != null) {
		    statsStore.close();
		    statsStore = null;
	    }
	    super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
	    boolean handled = false;
	    switch (item.getItemId()) {
	    case 0: {
		final View progress;
		final TextView message;
		final long scanTime;

                 // The footer exists only when lastScanTime was nonzero; from here on,
                 // lastScanTime holds the refresh time.
                 if( this.lastScanTime !=0  ){		
                listView.removeFooterView(footerView);
                 }
		this.listView.setVisibility(View.GONE);
		
		progress = findViewById(R.id.container_scan_traffic);
		message = (TextView)findViewById(R.id.scan_message);
		
		scanTime = System.currentTimeMillis();
		this.lastScanTime = scanTime;
		
		message.setText(formatTime(this.lastScanTime));
		progress.setVisibility(View.VISIBLE);

          
		// A previous refresh closed and cleared the store, so it is reopened here when needed.
		if(  statsStore   ==null){
		   statsStore = new AppTrafficStats(getApplicationContext());

                  }

    
                 	statsStore.recordTraffic(uidList);
					    
                       	   // The store is closed straight after recording, and onDestroy skips
                       	   // closing when the field is already null.
                       	   statsStore.close();
		           statsStore =null;
			   handled = true;
		}            
		break;
	    default:
		// Home finishes the activity but still lets the superclass handle the item.
		if (android.R.id.home == item.getItemId()) {
		    this.finish();
		}
		handled = super.onOptionsItemSelected(item);
	    }//end switch
  
	    return handled;
    }

    @Override
    protected void onPause() {
	    super.onPause();
    }

    @Override
    protected void onRestart(){
	    super.onRestart();
    }

    // formats a byte count as B, KB or MB
    static String toString(Purebackground_BgTfcRanking_Activity activity, long size){
	    int scale = 2;
	    float value;
	    String s;

	    // Divides by 1048576 for MB or by 1024 for KB and rounds half up to two decimals, or keeps
	    // whole bytes below 1024. A float is appended, so 1536 gives "1.5 KB", 2621440 gives "2.5
	    // MB" and 500 gives "500.0 B".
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

    @Override
    protected void onResume(){
	  // adapter and emptyView both come from onCreate; the empty message shows only when the
	  // ranking has no apps.
	  final int size = this.adapter.getCount();
 if (size == 0) {this.emptyView.setVisibility(View.VISIBLE);}
	 else{ this.emptyView.setVisibility(View.GONE); }

	    super.onResume();
    }

    @Override
    protected void onStart(){
	    super.onStart();
    }

    @Override
    protected void onStop(){
	    super.onStop();
    }
}
