/*
 * Shows the apps that are trusted for background running as preferences in one category, with a
 * switch that turns the limit on or off through AppBackgroundManager. onResume reloads the
 * installed applications and posts message 0 to uiHandler. loadApps fills allApps and trustedApps
 * and posts message 1 when the trusted list differs from displayedApps, and showApps turns apps
 * into preferences that first carry the default icon. Real icons come later from getAppIcon, which
 * caches scaled drawables per package. The static helpers take the activity as a parameter and
 * change its package-level fields, such as displayedApps and pendingApp.
 */
package com.oppo.purebackground;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.oppo.widget.OppoOptionMenuBar;
import com.oppo.widget.OppoSwitch;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class PurebackgroundTopActivity extends PreferenceActivity {
    private OppoSwitch enableSwitch;
    /**
     * Static, so every instance shares it; onCreate sets it to the scaled system default app icon
     * before any list is built.
     */
    static Drawable defaultIcon;
    private final BroadcastReceiver packageReceiver;
    private ScrollView emptyScrollView;
    private FileChangeObserver settingsWatcher;

    PreferenceCategory selectCategory;
    PreferenceCategory useInfoCategory;
    StoragePreference useInfoPreference;
    /**
     * Replaced in each onResume with the installed applications; loadApps reads it.
     */
    List installedPackages;

    TextView summaryText;
    ListView appListView;
    final List allApps;
    final List trustedApps;
    /**
     * App whose removal dialog was opened last; removeTrustedApp looks up its preference through
     * this field.
     */
    AppInfo pendingApp;
    final TrustedAppsLabelComparator appComparator;
    /**
     * Set once the removal dialog is shown; while it is true, onPreferenceTreeClick opens no
     * second dialog.
     */
    boolean dialogShowing;

    AppBackgroundManager trustManager;
    boolean trustEnabled;
    Context appContext;
    /**
     * Maps package name to scaled icon; showApps stores null for new packages, and getAppIcon
     * treats null like a missing entry.
     */
    final HashMap iconCache;

    VisibleIconTask appLoaderTask;
    TopActivityTask iconTask;
    int pendingIconCount;
    boolean isScrolling;
    int firstVisiblePosition;
    final Handler uiHandler;
    private final CompoundButton.OnCheckedChangeListener switchListener;
    /**
     * Copy of trustedApps as last shown; loadApps and refreshIfChanged compare it with trustedApps
     * by package name and position to skip needless refreshes.
     */
    final List displayedApps;

    OppoOptionMenuBar optionMenuBar;

    /**
     * Returns the scaled icon of a package, caching it; falls back to the default icon.
     */
    final Drawable getAppIcon(String packageName) {
        // A null entry is either a missing key or the placeholder left by showApps; both cases
        // load the icon from PackageManager.
        Drawable iconDrawable = (Drawable) iconCache.get(packageName);

        if (iconDrawable == null) {
            try {
                PackageManager pm = appContext.getPackageManager();
                iconDrawable = pm.getApplicationIcon(packageName);
            } catch (PackageManager.NameNotFoundException notFoundEx) {
                // An uninstalled or unknown package gets the shared default icon instead of an
                // error.
                iconDrawable = defaultIcon;
            }
        }

        if (iconDrawable == null) {
            iconDrawable = defaultIcon;
        }


        // Scaling runs on every call, even on a cache hit, and the scaled result is stored back
        // under the same key.
        Drawable scaled = AppBackgroundManager.scaleDrawable(appContext, iconDrawable);
        iconCache.put(packageName, scaled);
        return scaled;
    }

    /**
     * Syncs the switch, the list, the categories, the menu item and the summary
     * texts with the enabled state.
     */
    final void refreshUiState() {
        // Both branches set the same views; only the enabled flag and the guide string differ.
        enableSwitch.setChecked(trustEnabled);
        if (trustEnabled) {
            appListView.setEnabled(true);
            appListView.setClickable(true);
            if (selectCategory != null) {
                selectCategory.setEnabled(true);
            }
            if (useInfoCategory != null) {
                useInfoCategory.setEnabled(true);
                useInfoPreference.setSummary(R.string.bpm_page_guide_nouse);
            }
            // The add-trust menu item follows the limit state, so apps can be added only while it
            // is enabled.
            optionMenuBar.setMenuItemEnabled(R.id.action_add_trust, true);
            optionMenuBar.invalidateOptionMenuBar();
            summaryText.setText(R.string.bpm_page_guide_nouse);
        } else {
            appListView.setEnabled(false);
            appListView.setClickable(false);
            if (selectCategory != null) {
                selectCategory.setEnabled(false);
            }
            if (useInfoCategory != null) {
                useInfoCategory.setEnabled(false);
                useInfoPreference.setSummary(R.string.bpm_page_guide_use);
            }
            optionMenuBar.setMenuItemEnabled(R.id.action_add_trust, false);
            optionMenuBar.invalidateOptionMenuBar();
            summaryText.setText(R.string.bpm_page_guide_use);
        }
    }

    /**
     * Reads the stored limit state; reports false until onCreate has created trustManager.
     */
    final boolean isTrustEnabled() {
       return trustManager != null ? trustManager.isLimitEnabled() : false;
    }

    /**
     * Needs selectCategory and useInfoCategory to be non-null; an empty select category swaps the
     * list for emptyScrollView and takes both categories off the screen, otherwise both are put
     * back.
     */
    final void updateListVisibility() {
        if (selectCategory.getPreferenceCount() == 0) {
            appListView.setVisibility(View.GONE);
            emptyScrollView.setVisibility(View.VISIBLE);
            getPreferenceScreen().removePreference(selectCategory);
            getPreferenceScreen().removePreference(useInfoCategory);
        } else {
            appListView.setVisibility(View.VISIBLE);
            emptyScrollView.setVisibility(View.GONE);
            getPreferenceScreen().addPreference(selectCategory);
            getPreferenceScreen().addPreference(useInfoCategory);
        }
    }

    /**
     * Starts the add-trust screen; allApps is final and set in the constructor, so the check never
     * blocks the start.
     */
    static void openAddTrustActivity(PurebackgroundTopActivity activity) {
        if (activity.allApps != null) {
            Intent intent = new Intent();
            intent.setClass(activity, Purebackground_AddTrust_Activity.class);
            activity.startActivity(intent);
        }
    }

    /**
     * Removes the preference of the pending app and drops the given package from the displayed list.
     */
    static void removeTrustedApp(PurebackgroundTopActivity activity, String packageName) {
        // The preference is found by pendingApp's package, not by the packageName argument, so
        // pendingApp must be set before this runs.
        Preference preference = activity.getPreferenceScreen().findPreference(activity.pendingApp.packageName);
        if (preference != null) {
            activity.selectCategory.removePreference(preference);
        }
        activity.updateListVisibility();
        // Linear search for packageName in displayedApps; when no entry matches, index ends at 0.
        int index = 0;
        while (true) {
            if (index >= activity.displayedApps.size()) {
                index = 0;
                break;
            }
            if (((AppInfo) activity.displayedApps.get(index)).packageName.equals(packageName)) {
                break;
            }
            index++;
        }
        // With more than 12 displayed apps, message 2 carries the package at index 12; for 15
        // entries that is the 13th. It is read before the removal below shifts the list.
        if (activity.displayedApps.size() > 12) {
            String nextPackage = ((AppInfo) activity.displayedApps.get(12)).packageName;
            Message message = Message.obtain();
            message.what = 2;
            message.obj = nextPackage;
            activity.uiHandler.sendMessage(message);
        }
        activity.displayedApps.remove(index);
    }

    /**
     * Fills the select category with a preference per app and copies the trusted apps
     * into the displayed list.
     */
    static void showApps(PurebackgroundTopActivity activity, List apps) {
        // An existing category is emptied; otherwise it is looked up by key and added to the
        // screen.
        if (activity.selectCategory != null) {
            activity.selectCategory.removeAll();
        } else {
            activity.selectCategory = (PreferenceCategory) activity.findPreference("applist_select");
            activity.getPreferenceScreen().addPreference(activity.selectCategory);
        }
        int size = apps.size();
        for (int i = 0; i < size; i++) {
            AppInfo app = (AppInfo) apps.get(i);
            // Null package names and keys already in the category are skipped, so a package listed
            // twice yields one preference.
            if (app.packageName != null && activity.selectCategory.findPreference(app.packageName) == null) {
                PureBackgroundPreference appPreference = new PureBackgroundPreference(activity.appContext);
                appPreference.setKey(app.packageName);
                appPreference.setTitle(app.label);
                appPreference.setIcon(defaultIcon);
                if (activity.selectCategory != null) {
                    activity.selectCategory.addPreference(appPreference);
                }
                // Adds a null placeholder only for unseen packages, so icons already cached are
                // kept.
                if (!activity.iconCache.containsKey(app.packageName)) {
                    activity.iconCache.put(app.packageName, null);
                }
            }
        }
        // displayedApps is rebuilt from trustedApps, not from apps, to match the comparisons in
        // loadApps and refreshIfChanged.
        activity.displayedApps.clear();
        for (int i = 0; i < activity.trustedApps.size(); i++) {
            activity.displayedApps.add(activity.trustedApps.get(i));
        }
    }

    /**
     * Does nothing when no preference has this package as its key.
     */
    static void updatePreferenceIcon(PurebackgroundTopActivity activity, String packageName) {
        Preference preference = activity.getPreferenceScreen().findPreference(packageName);
        if (preference != null) {
            preference.setIcon(activity.getAppIcon(packageName));
        }
    }

    /**
     * Posts message 6 with the given string as its object.
     */
    static void sendRefreshMessage(PurebackgroundTopActivity activity, String obj) {
        Message message = Message.obtain();
        message.what = 6;
        message.obj = obj;
        activity.uiHandler.sendMessage(message);
    }

    /**
     * Does nothing before onCreate has created trustManager.
     */
    static void setTrustEnabled(PurebackgroundTopActivity activity, boolean enabled) {
        if (activity.trustManager != null) {
            activity.trustManager.setLimitEnabled(enabled);
        }
    }

    /**
     * Clears the list when nothing is trusted; otherwise reloads icons unless the
     * displayed list already matches the trusted apps.
     */
    static void refreshIfChanged(PurebackgroundTopActivity activity) {
        // With no trusted apps, the category is emptied and the empty view is shown at once,
        // without a thread.
        if (activity.trustedApps.size() == 0) {
            if (activity.selectCategory != null) {
                activity.selectCategory.removeAll();
            }
            activity.updateListVisibility();
            activity.displayedApps.clear();
        } else {
            // Same size and same package at each position means nothing changed; for example [a,
            // b] against [b, a] does not match and still reloads.
            if (activity.displayedApps.size() == activity.trustedApps.size()) {
                boolean same = true;
                for (int i = 0; i < activity.displayedApps.size(); i++) {
                    if (!((AppInfo) activity.displayedApps.get(i)).packageName
                            .equals(((AppInfo) activity.trustedApps.get(i)).packageName)) {
                        same = false;
                    }
                }
                if (same) {
                    return;
                }
            }
            // Resets the pending icon counter before RefreshRunnable starts on a new thread.
            activity.pendingIconCount = 0;
            new Thread(new RefreshRunnable(activity)).start();
        }
    }

    /**
     * Builds the lists of user apps and trusted apps from the installed applications
     * and asks the handler to refresh when the trusted list changed.
     */
    static void loadApps(PurebackgroundTopActivity activity) {
        // Both lists are cleared first, so with no installed packages they stay empty and no
        // message is posted.
        activity.allApps.clear();
        activity.trustedApps.clear();
        if (activity.installedPackages != null && !activity.installedPackages.isEmpty()) {
            List trustedPackages = activity.trustManager.getBpmList();
            for (ApplicationInfo info : (List<ApplicationInfo>) activity.installedPackages) {
                // Packages in the manager's package list, a fixed set of excluded names and any
                // name containing one fixed fragment are left out.
                if (!activity.trustManager.getPkgList().contains(info.packageName)
                        && !info.packageName.equals("com.nearme.ocloud")
                        && !info.packageName.equals("com.nearme.note") && !info.packageName.equals("com.oppo.reader")
                        && !info.packageName.equals("com.oppo.community") && !info.packageName.equals("com.oppo.market")
                        && !info.packageName.equals("com.color.uiengine")
                        && !info.packageName.contains("com.oppo.camera")) {
                    // A finishing activity ends the scan early; the lists then hold only the apps
                    // handled so far and no message is posted.
                    if (activity == null || activity.isFinishing()) {
                        return;
                    }
                    // only enabled, non-system apps
                    if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0 && info.enabled) {
                        boolean trusted = trustedPackages.contains(info.packageName);
                        AppInfo app = new AppInfo();
                        app.packageName = info.packageName;
                        app.uid = info.uid;
                        app.inTrustList = trusted;
                        // trusted starts equal to inTrustList.
                        app.trusted = app.inTrustList;
                        app.label = info.loadLabel(activity.getPackageManager()).toString().trim();
                        if (app.label == null) {
                            app.label = app.packageName;
                        }
                        activity.allApps.add(app);
                        if (trusted) {
                            activity.trustedApps.add(app);
                        }
                        // Both lists are sorted after each addition, so they stay in appComparator
                        // order throughout the scan.
                        Collections.sort(activity.allApps, activity.appComparator);
                        Collections.sort(activity.trustedApps, activity.appComparator);
                    }
                }
            }
            // Message 1 is skipped only when displayedApps matches trustedApps entry by entry and
            // is non-empty; two empty lists still post it.
            if (activity.displayedApps.size() == activity.trustedApps.size()) {
                boolean same = true;
                for (int i = 0; i < activity.displayedApps.size(); i++) {
                    if (!((AppInfo) activity.displayedApps.get(i)).packageName
                            .equals(((AppInfo) activity.trustedApps.get(i)).packageName)) {
                        same = false;
                    }
                }
                if (same && activity.displayedApps.size() != 0) {
                    return;
                }
            }
            activity.uiHandler.sendEmptyMessage(1);
        }
    }

    /**
     * Creates the collections and the receiver, switch listener and handler objects, each given
     * this activity.
     */
    public PurebackgroundTopActivity() {
        appComparator = new TrustedAppsLabelComparator(this);
        allApps = new ArrayList();
        trustedApps = new ArrayList();
        dialogShowing = false;
        trustManager = null;
        trustEnabled = false;
        pendingIconCount = 0;
        iconCache = new HashMap();
        appLoaderTask = null;
        iconTask = null;
        isScrolling = false;
        firstVisiblePosition = 0;
        installedPackages = new ArrayList();
        packageReceiver = new PackageChangeReceiver(this);
        switchListener = new SwitchCheckListener2(this);
        uiHandler = new ActivityHandler(this);
        displayedApps = new ArrayList();
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        {
            setContentView(R.layout.bpm_activity);
            addPreferencesFromResource(R.layout.bpm_prefs);
            appContext = this;
            // Must exist before isTrustEnabled below, which reads the limit state through it.
            trustManager = new AppBackgroundManager(this);
            optionMenuBar = (OppoOptionMenuBar) findViewById(R.id.menu_bar);
            optionMenuBar.setMenuItems(R.menu.bpm_list_menu);
            optionMenuBar.setOnOptionsItemSelectedListener(new OptionsItemListener(this));
            optionMenuBar.invalidateOptionMenuBar();
            trustEnabled = isTrustEnabled();
            // The default icon comes from system resources, so it is available for every package.
            Drawable drawable = Resources.getSystem().getDrawable(android.R.drawable.sym_def_app_icon);
            defaultIcon = AppBackgroundManager.scaleDrawable(appContext,drawable);

            enableSwitch = (OppoSwitch) findViewById(R.id.action_trust_toggle);
            enableSwitch.setChecked(trustEnabled);
            enableSwitch.setOnCheckedChangeListener(switchListener);

            appListView = (ListView) findViewById(android.R.id.list);
            // Preference categories
            selectCategory = (PreferenceCategory) findPreference("applist_select");
            useInfoCategory = (PreferenceCategory) findPreference("applist_useinfo");
            useInfoPreference = (StoragePreference) findPreference("applist_useinfo_detail");
            summaryText = (TextView)findViewById(R.id.guide_summary);
            emptyScrollView = (ScrollView) findViewById(R.id.scroll_view);

            // The scroll listener is attached only when the layout has the standard list view.
            if (appListView != null) {
                ScrollListener listener = new ScrollListener(this);
                appListView.setOnScrollListener(listener);
            }

            // Started here and stopped in onDestroy.
            settingsWatcher = new FileChangeObserver(this, "/data/data_bpm/bpm_sts.xml");
            settingsWatcher.startWatching();

            IntentFilter intentFilter = new IntentFilter();
            // Package additions and removals reach packageReceiver; the package data scheme is
            // needed for these broadcasts to match.
            intentFilter.addAction("android.intent.action.PACKAGE_ADDED");
            intentFilter.addAction("android.intent.action.PACKAGE_REMOVED");
            intentFilter.addDataScheme("package");
            registerReceiver(packageReceiver, intentFilter);
        }
    }

    /**
     * Unregisters the receiver, stops the file watcher and cancels running tasks.
     */
    @Override
    public void onDestroy() {
        // Undoes the registerReceiver and startWatching calls made in onCreate.
        unregisterReceiver(packageReceiver);
        settingsWatcher.stopWatching();
        // Only running tasks are cancelled; pending or finished ones are left alone.
        if (iconTask != null && iconTask.getStatus() == AsyncTask.Status.RUNNING) {
            iconTask.cancel(true);
        }
        if (appLoaderTask != null && appLoaderTask.getStatus() == AsyncTask.Status.RUNNING) {
            appLoaderTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Shows the removal dialog for a clicked trusted app.
     */
    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, final Preference appPref) {
        boolean flag = false;
        // Clicks are ignored while the limit is off; every path still returns true and consumes
        // the click.
        if (trustEnabled) {
            String appPackage = appPref.getKey();
            int index = 0;
            // Finds the clicked app in trustedApps by its preference key; a key not in the list
            // opens no dialog.
            while (index < trustedApps.size()) {
                AppInfo appInfo = (AppInfo) trustedApps.get(index);
                if (appInfo.packageName.equals(appPackage)) {
                    if (appInfo != null && !dialogShowing) {
                        pendingApp = appInfo;
                        flag = appInfo.inTrustList;
                        // The negative button is handled by ClickListener; the positive button has
                        // no listener and only closes the dialog.
                        AlertDialog.Builder appDialog = new AlertDialog.Builder(this)
                                .setTitle(R.string.bpm_app_title)
                                .setMessage(R.string.bpm_app_content)
                                 .setNegativeButton(R.string.bpm_app_no, new ClickListener(this))
                                 .setPositiveButton(R.string.bpm_app_yes, null)
                                .setOnCancelListener(new CancelListener(this))
                                 .setOnDismissListener(new DismissListener(this));
                        appDialog.show();
                        dialogShowing = true;
                    }
                    flag = true;
                    return flag;
                }
                else {
                    index++;
                }
            }
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Installed apps are fetched on every resume before message 0 is posted, and the limit
        // state is read again so the switch and list match it.
        installedPackages = appContext.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
        uiHandler.sendEmptyMessage(0);
        trustEnabled = isTrustEnabled();
        refreshUiState();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
