/*
 * Lets the user pick installed apps to add to the trusted list. onResume compares the installed
 * applications with the last fetched list and posts message 100 to handler when they differ.
 * loadCandidateApps builds candidateApps and posts 104 when an adapter exists, 103 otherwise, and
 * setupListView attaches AddTrustAdapter and posts 101. Tapping a row flips that app's trusted
 * flag, and saveTrustedPackages writes the trusted packages not in the list plus every candidate
 * still marked trusted through AppBackgroundManager. Icons are cached per package in iconCache.
 */
package com.oppo.purebackground;

import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.oppo.widget.OppoOptionMenuBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class Purebackground_AddTrust_Activity extends Activity implements
        android.widget.AdapterView.OnItemClickListener {
     AddTrustAdapter adapter;
    /**
     * Replaced as a whole by loadCandidateApps; onItemClick indexes into it by list position.
     */
    List candidateApps;
    /**
     * Trusted packages that do not appear in candidateApps; final and only appended to.
     */
    final List trustedPackages;
    ListView listView;
    AppBackgroundManager trustManager;
    Handler handler;
    final HashMap iconCache;
    ProgressTask loadTask;
    static Drawable defaultIcon;
    RefreshTask scanTask;
    /**
     * Set only when onPause cancels a running load task; loadCandidateApps stops scanning while it
     * is true.
     */
    boolean paused;
    boolean scrolling;
    List installedPackages;
    final LabelComparator comparator;
    
    LayoutInflater inflater;
    /**
     * Finishes the screen when PackageChangeReceiver announces a removed package.
     */
    private final BroadcastReceiver packageReceiver;
    private OppoOptionMenuBar optionMenuBar;

    
    /**
     * Returns the scaled icon of a package, caching it; falls back to the default icon.
     */
    final Drawable getAppIcon(String packageName) {
        // Same lookup as the main screen: a missing or null entry loads the icon, and an unknown
        // package gets the default icon.
        Drawable iconDrawable = (Drawable) iconCache.get(packageName);

        if (iconDrawable == null) {
            try {
                PackageManager pm = getPackageManager();
                iconDrawable = pm.getApplicationIcon(packageName);
            } catch (PackageManager.NameNotFoundException notFoundEx) {
                iconDrawable = defaultIcon;
            }
        }

        if (iconDrawable == null) {
            iconDrawable = defaultIcon;
        }

        // The icon is scaled and stored again even when it came from the cache.
        Drawable scaled = AppBackgroundManager.scaleDrawable(this, iconDrawable);
        iconCache.put(packageName, scaled);

        return scaled;
    }

    /**
     * Saves the kept trusted packages together with the selected apps.
     */
    static void saveTrustedPackages(Purebackground_AddTrust_Activity activity) {
        // Packages not shown come first, then each candidate still marked trusted; for hidden [a]
        // and candidates b (trusted) and c (not), [a, b] is saved. A shown app switched off is
        // dropped.
        List packages = new ArrayList();
        for (String packageName : (List<String>) activity.trustedPackages) {
            packages.add(packageName);
        }
        for (AppInfo app : (List<AppInfo>) activity.candidateApps) {
            if (app.trusted) {
                packages.add(app.packageName);
            }
        }
        activity.trustManager.setBpmList(packages);
    }

    static void updateItemIcon(Purebackground_AddTrust_Activity activity, int position) {
        if (activity.listView != null) {
            // getChildAt counts only the rows now on screen, so position is a visible child index;
            // rows off screen return null and are skipped.
            View child = activity.listView.getChildAt(position);
            if (child != null) {
                AddTrustViewHolder holder = (AddTrustViewHolder) child.getTag();
                if (holder != null) {
                    String packageName = holder.packageName;
                    holder.icon.setImageDrawable(activity.getAppIcon(packageName));
                }
            }
        }
    }

    /**
     * Builds the candidate list from the installed applications and tells the handler
     * whether the adapter already exists.
     */
    static void loadCandidateApps(Purebackground_AddTrust_Activity activity) {
        // Lists are built locally and published only after a full scan, so an early return leaves
        // candidateApps unchanged.
        List apps = new ArrayList();
        List trustedApps = new ArrayList();
        if (activity.installedPackages != null && !activity.installedPackages.isEmpty()) {
            List trustedList = activity.trustManager.getBpmList();
            for (ApplicationInfo info : (List<ApplicationInfo>) activity.installedPackages) {
                // Uses the same exclusions as the main screen: the manager's package list, a fixed
                // set of names and one name fragment.
                if (!activity.trustManager.getPkgList().contains(info.packageName)
                        && !info.packageName.equals("com.nearme.ocloud")
                        && !info.packageName.equals("com.nearme.note") && !info.packageName.equals("com.oppo.reader")
                        && !info.packageName.equals("com.oppo.community") && !info.packageName.equals("com.oppo.market")
                        && !info.packageName.equals("com.color.uiengine")
                        && !info.packageName.contains("com.oppo.camera")) {
                    // Stops when the activity finishes or after onPause cancelled the load.
                    if (activity == null || activity.isFinishing() || activity.paused) {
                        return;
                    }
                    // only enabled, non-system apps
                    if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0 && info.enabled) {
                        boolean trusted = trustedList.contains(info.packageName);
                        AppInfo app = new AppInfo();
                        app.packageName = info.packageName;
                        app.uid = info.uid;
                        app.inTrustList = trusted;
                        app.trusted = app.inTrustList;
                        app.label = info.loadLabel(activity.getPackageManager()).toString().trim();
                        if (app.label == null) {
                            app.label = app.packageName;
                        }
                        apps.add(app);
                        if (trusted) {
                            trustedApps.add(app);
                        }
                        // Sorting after each addition keeps apps in label order throughout the
                        // scan.
                        Collections.sort(apps, activity.comparator);
                        Collections.sort(trustedApps, activity.comparator);
                    }
                }
            }
            activity.candidateApps = apps;
            // trusted packages that are not listed are kept so that saving preserves them
            for (String packageName : (List<String>) trustedList) {
                boolean found = false;
                Iterator iterator = activity.candidateApps.iterator();
                while (iterator.hasNext()) {
                    if (((AppInfo) iterator.next()).packageName.equals(packageName)) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    activity.trustedPackages.add(packageName);
                }
            }
            // 104 means the adapter already exists and 103 that it still must be built.
            if (activity.adapter != null) {
                activity.handler.sendEmptyMessage(104);
                return;
            }
            activity.handler.sendEmptyMessage(103);
        }
    }
    
    /**
     * Sets up the list view with its adapter and scroll listener.
     */
    public final void setupListView() {
        ListView listViews = (ListView) this.findViewById(R.id.user_listview);
        listViews.setSaveEnabled(true);
        // items take no focus; text filtering is enabled
        listViews.setItemsCanFocus(false);       
        listViews.setTextFilterEnabled(true);

        this.listView = listViews;
        this.listView.setOnItemClickListener(this);

        // The adapter is built once; later calls reuse it with its existing list.
        if (this.adapter == null) {
            adapter = new AddTrustAdapter(this, candidateApps);
            adapter.notifyDataSetChanged();
        }

        this.listView.setAdapter(adapter);
        if (listView != null) {
            AddTrustScrollListener scrollListener = new AddTrustScrollListener(this);
            this.listView.setOnScrollListener(scrollListener);
        }

        // Posts 101 after the adapter and scroll listener are attached.
        handler.sendEmptyMessage(101);
    }

    public Purebackground_AddTrust_Activity() {
        candidateApps = new ArrayList();
        trustedPackages = new ArrayList();
        listView = null;
        trustManager = null;
        iconCache = new HashMap();
        loadTask = null;
        scanTask = null;
        paused = false;
        installedPackages = new ArrayList();
        comparator = new LabelComparator(this);        
        packageReceiver = new PackageRemovedFinisher(this);
        
    }

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.bpm_add_trust_activity);
        handler = new AddTrustHandler(this);
        trustManager = new AppBackgroundManager(this);

        Drawable drawable = Resources.getSystem().getDrawable(
                android.R.drawable.sym_def_app_icon);
        defaultIcon = AppBackgroundManager.scaleDrawable(this, drawable);

		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true); 
		}
        optionMenuBar = (OppoOptionMenuBar) findViewById(R.id.submenu_bar);
        optionMenuBar.setMenuItems(R.menu.bpm_submenu_menu, 2);
        optionMenuBar.setOnOptionsItemSelectedListener(new AddTrustMenuListener(this));
        
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("oppo.intent.action.PACKAGE_REMOVED");
        registerReceiver(packageReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(packageReceiver);
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView aview, View view, int i, long l) {
        if (i >= 0) {
        	int headerCount = listView.getHeaderViewsCount();
            // Header rows come first, so for one header, position 3 maps to candidate index 2.
            if (i >= headerCount) {
                int pos = i - headerCount;
                ((AppInfo) candidateApps.get(pos)).trusted = !(((AppInfo) candidateApps.get(pos)).trusted);
                // Builds the adapter here if the list was tapped before setupListView made one.
                if (this.adapter == null) {
                    adapter = new AddTrustAdapter(this, candidateApps);
                    adapter.notifyDataSetChanged();
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        // The action bar's up button closes this screen.
        case android.R.id.home:
                finish();
            break;
        default:
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Cancels a running load task.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // paused is set only when a running task was cancelled.
        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadTask.cancel(true);
            paused = true;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        List applicationInfo = getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);

        // List.equals compares element by element; the initial empty list differs from any
        // non-empty result, so the first resume with installed apps posts 100.
        if (!installedPackages.equals(applicationInfo)) {
            installedPackages = applicationInfo;
            handler.sendEmptyMessage(100);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
