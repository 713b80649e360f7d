/*
 * Measures how much mobile data one app has used since a given time, split into background and
 * total bytes, by reading per-UID history from the network statistics service. It also keeps a
 * per-UID baseline of usage at the moment of a reset. That baseline is held in a map, serialized
 * to a file and paired with reset times stored in shared preferences, so later short-window
 * queries can subtract it. updateSince and recordTraffic each pick one of three SIM layouts
 * (slot-indexed dual SIM, multi-SIM, or single SIM) and run the matching query or snapshot
 * routine. Callers set the app with setAppInfo before updateSince, read the getters afterwards,
 * and call close to release the stats session.
 */
package com.oppo.purebackground;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.net.INetworkStatsService;
import android.net.INetworkStatsSession;
import android.net.NetworkStatsHistory;
import android.net.NetworkTemplate;
import android.net.TrafficStats;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.provider.oppo.Telephony;
import android.telephony.ColorOSTelephonyManager;
import android.telephony.MSimTelephonyManager;

import com.android.internal.app.IBatteryStats;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Holds results in fields rather than returning them: each updateSince call overwrites
 * totalTraffic and backgroundTraffic, and each recordTraffic call replaces the baseline map, its
 * file and the stored reset times.
 */
public final class AppTrafficStats {

    /**
     * Start of the query window in epoch milliseconds, set by updateSince; the query methods
     * replace it with one month before now when it lies in the future.
     */
    private long startTime;
    private Context context;
    /**
     * Background plus foreground bytes from the last query; getTotalTraffic reports negative
     * values as 0.
     */
    private long totalTraffic;
    /**
     * Background bytes from the last query, clamped the same way by getBackgroundTraffic.
     */
    private long backgroundTraffic;
    /**
     * Epoch milliseconds of the last baseline snapshot; 0 means no snapshot was ever stored, and
     * in that case the constructor skips reading the history file.
     */
    private long lastResetTime = 0;
    /**
     * Start of the window the baseline covers, 14 days (1,209,600,000 ms) before lastResetTime, or
     * 0 when the reset time is earlier than that.
     */
    private long historyDeltaTime = 0;
    /**
     * Slot 0 subscriber id saved with the last snapshot; a baseline is subtracted only when it
     * equals the current subscriberId.
     */
    private String lastSubscriberId;
    /**
     * Maps a UID written as a decimal string to a "uid:N, bgTfc:B, fgTfc:F" string of baseline
     * bytes; it is filled by the record methods and read by the query methods.
     */
    private HashMap trafficCache = null;

    private INetworkStatsService netStatsService = null;
    /**
     * Opened once in the constructor and stays null if that remote call failed; every query and
     * record method reads history through it.
     */
    private INetworkStatsSession netStatsSession = null;
    private ColorOSTelephonyManager telephonyManager = null;

    /**
     * Read once at construction and never refreshed, so the dual-SIM paths also compare this slot
     * 0 id against lastSubscriberId.
     */
    private String subscriberId; // single SIM subscriber id
    private ApplicationInfo appInfo;
    /**
     * Refreshed on each hasDualSim call, as are the slot flags and sim ids below; the slot-indexed
     * templates use the sim ids, so hasDualSim must run before those queries.
     */
    private List simInfos;
    private boolean hasSlot0 = false;
    private boolean hasSlot1 = false;
    private long slot0SimId;
    private long slot1SimId;

    /**
     * Loads the stored reset state and the baseline map, and opens a stats session; a failed
     * remote call or an unreadable file leaves the object usable with an empty baseline.
     */
    public AppTrafficStats(Context context) {
        trafficCache = null;

        this.context = context;
        // Throws SecurityException when neither the caller nor this process holds the permission,
        // so construction fails early.
        this.context.enforceCallingOrSelfPermission("android.permission.CONNECTIVITY_INTERNAL", "AppInfoHelper");
        IBatteryStats.Stub.asInterface(ServiceManager.getService("batteryinfo"));
        netStatsService = INetworkStatsService.Stub.asInterface(ServiceManager.getService(Context.NETWORK_STATS_SERVICE));
        subscriberId = getSubscriberId(context, 0);
        SharedPreferences prefs = this.context.getSharedPreferences("purebackground", Context.MODE_PRIVATE);
        // The three keys read here are the same ones written at the end of each record routine.
        lastResetTime = prefs.getLong("LastResetTime", 0L);
        historyDeltaTime = prefs.getLong("nethistory_deltaTime", 0L);
        lastSubscriberId = prefs.getString("LastSubscriberId", "");
        try {
            // Asks the service to flush pending counters before the session is opened, so the
            // first query sees current data; a RemoteException here leaves netStatsSession null.
            netStatsService.forceUpdate();
            netStatsSession = netStatsService.openSession();
        } catch (RemoteException e) {
        }

        // The file is read only when a reset was recorded, so a stale file without a matching
        // reset time is ignored.
        if (lastResetTime != 0) {
            try {
                File historyFile = new File("/data/data_bpm/netStats_history");
                if (historyFile.exists()) {
                    try (FileInputStream fileStream = new FileInputStream(historyFile);
                            ObjectInputStream oos = new ObjectInputStream(fileStream)) {
                        Object obj = oos.readObject();
                        if (obj instanceof HashMap) {
                            // Only a deserialized HashMap is accepted; any other object, or any
                            // exception while reading, leaves trafficCache null for the fallback
                            // below.
                            trafficCache = (HashMap<String, String>) obj;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        // Guarantees a non-null map, so the query and record methods can call containsKey and
        // clear without null checks.
        if (trafficCache == null) {
            trafficCache = new HashMap<String, String>();
        }
    }

    /**
     * Extracts the background byte count from a stored string. For "uid:10001, bgTfc:500,
     * fgTfc:300", "bgTfc:" starts at index 11 and "fgTfc:" at 22, so substring(17, 20) gives
     * "500"; the minus 2 drops the ", " separator.
     */
    private static long parseBgTraffic(String storeString) {
        long bgTraffic = 0;
        // A null or short string yields 0; any string built by formatTraffic is at least 23
        // characters ("uid:0, bgTfc:0, fgTfc:0"), so stored entries pass this check.
        if (storeString != null && storeString.length() >= 20) {
            int bgTraffic_pos = storeString.indexOf("bgTfc:");
            int fgTraffic_pos = storeString.indexOf("fgTfc:");
            String sBg = storeString.substring(bgTraffic_pos + 6, fgTraffic_pos - 2);
            bgTraffic = Long.valueOf(sBg).longValue();
        }
        return bgTraffic;
    }

    /**
     * Returns everything after "fgTfc:" as the foreground count; for "uid:10001, bgTfc:500,
     * fgTfc:300" this is substring(28) = "300".
     */
    private static long parseFgTraffic(String storeString) {
        long fgTraffic = 0;
        if (storeString != null && storeString.length() >= 20) {
            int bgTraffic_pos = storeString.indexOf("bgTfc:");
            int fgTraffic_pos = storeString.indexOf("fgTfc:");
            String sBg = storeString.substring(bgTraffic_pos + 6, fgTraffic_pos - 2);
            String sFg = storeString.substring(fgTraffic_pos + 6, storeString.length());
            fgTraffic = Long.valueOf(sFg).longValue();
        }
        return fgTraffic;
    }

    /**
     * Builds the cache value that parseBgTraffic and parseFgTraffic read back, so its labels and
     * ", " separators must stay in step with those parsers.
     */
    private static String formatTraffic(int uid, long bgTraffic, long fgTraffic) {
        return String.format("uid:%d, bgTfc:%d, fgTfc:%d", uid, bgTraffic, fgTraffic);
    }

    /**
     * Looks up the IMSI-style subscriber id for the given SIM slot (0 or 1); the templates use it
     * to select that SIM's mobile traffic.
     */
    private static String getSubscriberId(Context context, int slot) {
        ColorOSTelephonyManager tm = ColorOSTelephonyManager.getDefault(context);
        return tm.getSubscriberIdGemini(slot);
    }

    /**
     * Computes totalTraffic and backgroundTraffic for one app on the single subscriber. It either
     * sums history from starttime to now, or, shortly after a reset on the same SIM, subtracts the
     * stored baseline from a 14-day window.
     */
    private void querySingleSimTraffic(ApplicationInfo app) {
        NetworkStatsHistory.Entry entry;
        long foregroundRxBytes = 0;
        long foregroundTxBytes = 0;
        long backgroundRxBytes = 0;
        long backgroundTxBytes = 0;
        Calendar c = Calendar.getInstance();
        // Now, in epoch milliseconds; it is both the end of the window and the "now" argument to
        // getValues.
        long endTime = c.getTimeInMillis();
        long starttime = startTime;
        // a start time in the future falls back to one month before now
        if (starttime > endTime) {
            Date date = c.getTime();
            // Date months are 0-based. For February (index 1) the year moves back and month 12
            // rolls over to January of the current year; for January (index 0), setMonth(-1) rolls
            // back to December of the previous year.
            int monthOfYear = date.getMonth();
            int year = date.getYear();
            if (monthOfYear == 1) {
                year = year - 1;
                date.setYear(year);
                date.setMonth(12);
            } else {
                date.setMonth(monthOfYear - 1);
            }
            c.setTime(date);
            starttime = c.getTimeInMillis();
        }
        try {
            NetworkTemplate template = NetworkTemplate.buildTemplateMobileAll(this.subscriberId);
            netStatsSession.getHistoryForNetwork(template, 10);
            // Set 0 selects default (background) traffic and set 1 foreground traffic, tag 0 means
            // untagged, and 10 requests the rx and tx byte fields (2 | 8).
            NetworkStatsHistory bgHistory = netStatsSession.getHistoryForUid(
                    template, app.uid, 0, 0, 10);
            NetworkStatsHistory fgHistory = netStatsSession.getHistoryForUid(
                    template, app.uid, 1, 0, 10);
            // within a day of the start on the same SIM: subtract the traffic recorded at the last reset
            if (((endTime - starttime) < (24 * 3600 * 1000))
                    && (starttime >= (14 * 24 * 3600 * 1000))
                    && lastSubscriberId != null
                    && subscriberId != null
                    && lastSubscriberId.equals(subscriberId)){
                // The baseline was measured over [historyDeltaTime, lastResetTime], so the current
                // window must start at the same point for the subtraction to give traffic since
                // the reset.
                long query_starttime = historyDeltaTime;
                long bgLastTraffic = 0;
                long fgLastTraffic = 0;
                // A UID missing from the map keeps a baseline of 0, so the result becomes the
                // whole 14-day window.
                if (trafficCache.containsKey(app.uid + "")) {
                    String storeString = (String) trafficCache.get(app.uid + "");
                    bgLastTraffic = parseBgTraffic(storeString);
                    fgLastTraffic = parseFgTraffic(storeString);
                }
                // getValues sums the buckets that overlap the range into a new Entry, because the
                // recycle argument is null.
                entry = bgHistory.getValues(query_starttime, endTime, endTime,
                        null);
                long newestBgTraffic = entry.rxBytes + entry.txBytes;

                entry = fgHistory.getValues(query_starttime, endTime, endTime,
                        null);
                long newestFgTraffic = entry.rxBytes + entry.txBytes;

                // If either current total is below its baseline, the baseline no longer matches
                // the history, so the code falls back to a plain starttime-to-now query.
                if (newestBgTraffic < bgLastTraffic
                        || newestFgTraffic < fgLastTraffic) {
                    entry = bgHistory.getValues(starttime, endTime, endTime,
                            null);
                    backgroundRxBytes = entry.rxBytes;
                    backgroundTxBytes = entry.txBytes;
                    entry = fgHistory.getValues(starttime, endTime, endTime,
                            null);
                    foregroundRxBytes = entry.rxBytes;
                    foregroundTxBytes = entry.txBytes;
                } else {
                    // Example: a baseline of bg 500 and fg 300, against current window totals of
                    // 800 and 450, reports bg 300 and fg 150. The combined difference is stored in
                    // the rx variable and tx is set to 0, because only the sums are used below.
                    foregroundRxBytes = newestFgTraffic - fgLastTraffic;
                    foregroundTxBytes = 0;
                    backgroundRxBytes = newestBgTraffic - bgLastTraffic;
                    backgroundTxBytes = 0;
                }
            } else {
                // Outside the one-day window, or after a SIM change, the result is simply all
                // history from starttime to now.
                entry = bgHistory.getValues(starttime, endTime, endTime, null);
                backgroundRxBytes = entry.rxBytes;
                backgroundTxBytes = entry.txBytes;
                entry = fgHistory.getValues(starttime, endTime, endTime, null);
                foregroundRxBytes = entry.rxBytes;
                foregroundTxBytes = entry.txBytes;
            }
            // Background bytes count once in backgroundTraffic and again inside totalTraffic;
            // foreground bytes appear only in the total.
            totalTraffic = (backgroundRxBytes + backgroundTxBytes)
                    + (foregroundRxBytes + foregroundTxBytes);
            backgroundTraffic = backgroundRxBytes + backgroundTxBytes;
        } catch (RemoteException e) {
            // Remote failures abort the query as an unchecked exception; the previous totals stay
            // unchanged.
            throw new RuntimeException("problem reading network stats", e);
        }
    }

    /**
     * Snapshots per-UID background and foreground bytes for the single subscriber, writes them to
     * the history file and saves the reset time, window start and subscriber id. These are the
     * inputs the query methods later subtract.
     */
    private void recordSingleSimTraffic(List uids) {
        NetworkStatsHistory.Entry entry;
        // The old baseline is dropped first; if a remote call fails part way, the map keeps only
        // the UIDs already read and nothing is persisted.
        trafficCache.clear();

        int len = uids.size();
        lastResetTime = System.currentTimeMillis();
        // Example: a reset at 2,000,000,000 ms gives historyDeltaTime = 2,000,000,000 −
        // 1,209,600,000 = 790,400,000; a reset earlier than 14 days after the epoch gives 0.
        if (lastResetTime > 14 * 24 * 3600 * 1000)
            historyDeltaTime = lastResetTime - 14 * 24 * 3600 * 1000;
        else
            historyDeltaTime = 0;
        for (int i = 0; i < len; i++) {
            // Each list element must be an Integer; any other element type throws
            // ClassCastException here.
            int uid = (Integer) uids.get(i);
            try {
                NetworkTemplate template = NetworkTemplate.buildTemplateMobileAll(this.subscriberId);
                netStatsSession.getHistoryForNetwork(template, 10);
                NetworkStatsHistory bgHistory = netStatsSession.getHistoryForUid(
                        template, uid, 0, 0, 10);
                NetworkStatsHistory fgHistory = netStatsSession.getHistoryForUid(
                        template, uid, 1, 0, 10);
                long time = lastResetTime;
                // Every UID uses the same window, [historyDeltaTime, lastResetTime], which matches
                // the window start the query methods reuse.
                long starttime = historyDeltaTime;
                entry = bgHistory.getValues(starttime, time, time, null);
                long backgroundRxBytes = entry.rxBytes;
                long backgroundTxBytes = entry.txBytes;
                entry = fgHistory.getValues(starttime, time, time, null);
                long foregroundRxBytes = entry.rxBytes;
                long foregroundTxBytes = entry.txBytes;
                String storeString = formatTraffic(uid, backgroundRxBytes + backgroundTxBytes,
                        foregroundRxBytes + foregroundTxBytes);
                // The key is the decimal string of the UID, which is how the query methods look it
                // up.
                trafficCache.put(uid + "", storeString);
            } catch (RemoteException e) {
                throw new RuntimeException("problem reading network stats", e);
            }
        }
        // Creates the parent directory and file when absent; any I/O or serialization error is
        // swallowed, leaving only the in-memory map and the preferences below.
        try {
            File historyFile = new File("/data/data_bpm/netStats_history");
            if (!historyFile.exists()) {
                if (!historyFile.getParentFile().exists())
                    historyFile.getParentFile().mkdirs();
                historyFile.createNewFile();
            }
            // A FileOutputStream truncates the file, so each snapshot replaces the previous one
            // entirely.
            try (FileOutputStream fileStream = new FileOutputStream(historyFile);
                    ObjectOutputStream oos = new ObjectOutputStream(fileStream)) {
                oos.writeObject(trafficCache);
                oos.flush();
            }
        } catch (Exception e) {
        }

        // Written after the file, so the stored reset time marks a completed snapshot; the
        // constructor reads the file only when this value is non-zero.
        SharedPreferences prefs = this.context.getSharedPreferences("purebackground", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("LastResetTime", lastResetTime);
        editor.putLong("nethistory_deltaTime", historyDeltaTime);
        editor.putString("LastSubscriberId", subscriberId);
        // commit writes synchronously, so the values are on disk before this method returns.
        editor.commit();
    }

    /**
     * Same logic as the single-SIM query, except that slot 0 and slot 1 histories are queried
     * separately and summed before the baseline comparison and the final totals.
     */
    private void queryDualSimTraffic(ApplicationInfo app) {
        NetworkStatsHistory.Entry entry;
        long foregroundRxBytes = 0;
        long foregroundTxBytes = 0;
        long backgroundRxBytes = 0;
        long backgroundTxBytes = 0;
        Calendar c = Calendar.getInstance();
        long endTime = c.getTimeInMillis();
        long starttime = startTime;
        // a start time in the future falls back to one month before now
        if (starttime > endTime) {
            Date date = c.getTime();
            int monthOfYear = date.getMonth();
            int year = date.getYear();
            if (monthOfYear == 1) {
                year = year - 1;
                date.setYear(year);
                date.setMonth(12);
            } else {
                date.setMonth(monthOfYear - 1);
            }
            c.setTime(date);
            starttime = c.getTimeInMillis();
        }
        try {
            // Subscriber ids are fetched live for both slots, while the baseline check below still
            // compares the constructor's slot 0 id.
            NetworkTemplate slot0Template = NetworkTemplate
                    .buildTemplateMobileAll(getSubscriberId(context, 0));
            NetworkTemplate slot1Template = NetworkTemplate
                    .buildTemplateMobileAll(getSubscriberId(context, 1));
            netStatsSession.getHistoryForNetwork(slot0Template, 10);
            NetworkStatsHistory slot0BgHistory = netStatsSession
                    .getHistoryForUid(slot0Template, app.uid, 0, 0, 10);
            NetworkStatsHistory slot0FgHistory = netStatsSession
                    .getHistoryForUid(slot0Template, app.uid, 1, 0, 10);

            netStatsSession.getHistoryForNetwork(slot1Template, 10);
            NetworkStatsHistory slot1BgHistory = netStatsSession
                    .getHistoryForUid(slot1Template, app.uid, 0, 0, 10);
            NetworkStatsHistory slot1FgHistory = netStatsSession
                    .getHistoryForUid(slot1Template, app.uid, 1, 0, 10);
            // within a day of the start on the same SIM: subtract the traffic recorded at the last reset
            if (((endTime - starttime) < (24 * 3600 * 1000))
                    && (starttime >= (14 * 24 * 3600 * 1000))
                    && lastSubscriberId != null
                    && subscriberId != null
                    && lastSubscriberId.equals(subscriberId)){
                // Both slots' usage over the baseline window is added together, matching how
                // recordDualSimTraffic stores one combined figure per UID.
                long query_starttime = historyDeltaTime;
                long bgLastTraffic = 0;
                long fgLastTraffic = 0;
                if (trafficCache.containsKey(app.uid + "")) {
                    String storeString = (String) trafficCache.get(app.uid + "");
                    bgLastTraffic = parseBgTraffic(storeString);
                    fgLastTraffic = parseFgTraffic(storeString);
                }
                entry = slot0BgHistory.getValues(query_starttime, endTime,
                        endTime, null);
                long slot0BgBytes = entry.rxBytes + entry.txBytes;

                entry = slot0FgHistory.getValues(query_starttime, endTime,
                        endTime, null);
                long slot0FgBytes = entry.rxBytes + entry.txBytes;
                entry = slot1BgHistory.getValues(query_starttime, endTime,
                        endTime, null);
                slot0BgBytes += entry.rxBytes + entry.txBytes;

                entry = slot1FgHistory.getValues(query_starttime, endTime,
                        endTime, null);
                slot0FgBytes += entry.rxBytes + entry.txBytes;
                // A drop below the combined baseline on either background or foreground triggers
                // the plain starttime-to-now sum over both slots.
                if (slot0BgBytes < bgLastTraffic
                            || slot0FgBytes < fgLastTraffic) {
                    entry = slot0BgHistory.getValues(starttime, endTime,
                            endTime, null);
                    backgroundRxBytes = entry.rxBytes;
                    backgroundTxBytes = entry.txBytes;

                    entry = slot0FgHistory.getValues(starttime, endTime,
                            endTime, null);
                    foregroundRxBytes = entry.rxBytes;
                    foregroundTxBytes = entry.txBytes;
                    entry = slot1BgHistory.getValues(starttime, endTime,
                            endTime, null);
                    // Slot 1's rx and tx bytes are both folded into the rx variables; the totals
                    // only use rx + tx, so this gives the same sums.
                    backgroundRxBytes += entry.rxBytes + entry.txBytes;
                    entry = slot1FgHistory.getValues(starttime, endTime,
                            endTime, null);
                    foregroundRxBytes += entry.rxBytes + entry.txBytes;
                } else {
                    // Example: combined current bg 900 and baseline 600 report background 300; tx
                    // is 0 because the difference already holds rx + tx.
                    foregroundRxBytes = slot0FgBytes - fgLastTraffic;
                    foregroundTxBytes = 0;
                    backgroundRxBytes = slot0BgBytes - bgLastTraffic;
                    backgroundTxBytes = 0;
                }
            } else {

                // Slot 0 contributes rx and tx separately and slot 1 only as rx + tx sums; the
                // totals are the same either way.
                entry = slot0BgHistory.getValues(starttime, endTime, endTime,
                        null);
                backgroundRxBytes = entry.rxBytes;
                backgroundTxBytes = entry.txBytes;
                entry = slot0FgHistory.getValues(starttime, endTime, endTime,
                        null);
                foregroundRxBytes = entry.rxBytes;
                foregroundTxBytes = entry.txBytes;
                entry = slot1BgHistory.getValues(starttime, endTime, endTime,
                        null);
                backgroundRxBytes += entry.rxBytes + entry.txBytes;
                entry = slot1FgHistory.getValues(starttime, endTime, endTime,
                        null);
                foregroundRxBytes += entry.rxBytes + entry.txBytes;
            }
            // Same combination as the single-SIM path: the total holds background plus foreground,
            // and background is reported alone.
            totalTraffic = (backgroundRxBytes + backgroundTxBytes)
                    + (foregroundRxBytes + foregroundTxBytes);
            backgroundTraffic = backgroundRxBytes + backgroundTxBytes;
        } catch (RemoteException e) {
            throw new RuntimeException("problem reading network stats", e);
        }
    }

    /**
     * Dual-slot counterpart of recordSingleSimTraffic: each UID's baseline is the sum of both
     * slots' usage, stored under the same key format, file and preference keys.
     */
    private void recordDualSimTraffic(List uids) {
        NetworkStatsHistory.Entry entry;
        trafficCache.clear();

        int len = uids.size();
        lastResetTime = System.currentTimeMillis();
        if (lastResetTime > 14 * 24 * 3600 * 1000)
            historyDeltaTime = lastResetTime - 14 * 24 * 3600 * 1000;
        else
            historyDeltaTime = 0;
        for (int i = 0; i < len; i++) {
            int uid = (Integer) uids.get(i);
            try {
                // Templates are rebuilt for every UID, so subscriber ids are looked up twice per
                // loop iteration.
                NetworkTemplate slot0Template = NetworkTemplate
                        .buildTemplateMobileAll(getSubscriberId(context, 0));
                NetworkTemplate slot1Template = NetworkTemplate
                        .buildTemplateMobileAll(getSubscriberId(context, 1));
                netStatsSession.getHistoryForNetwork(slot0Template, 10);
                NetworkStatsHistory slot0BgHistory = netStatsSession
                        .getHistoryForUid(slot0Template, uid, 0, 0, 10);
                NetworkStatsHistory slot0FgHistory = netStatsSession
                        .getHistoryForUid(slot0Template, uid, 1, 0, 10);

                netStatsSession.getHistoryForNetwork(slot1Template, 10);
                NetworkStatsHistory slot1BgHistory = netStatsSession
                        .getHistoryForUid(slot1Template, uid, 0, 0, 10);
                NetworkStatsHistory slot1FgHistory = netStatsSession
                        .getHistoryForUid(slot1Template, uid, 1, 0, 10);
                // Slot 1 bytes are added into the slot0 variables, so the stored figures are the
                // combined totals for both slots.
                long time = lastResetTime;
                long starttime = historyDeltaTime;
                entry = slot0BgHistory.getValues(starttime, time, time, null);
                long slot0BgBytes = entry.rxBytes + entry.txBytes;
                entry = slot0FgHistory.getValues(starttime, time, time, null);
                long slot0FgBytes = entry.rxBytes + entry.txBytes;
                entry = slot1BgHistory.getValues(starttime, time, time, null);
                slot0BgBytes += entry.rxBytes + entry.txBytes;
                entry = slot1FgHistory.getValues(starttime, time, time, null);
                slot0FgBytes += entry.rxBytes + entry.txBytes;

                String storeString = formatTraffic(uid, slot0BgBytes,
                        slot0FgBytes);
                trafficCache.put(uid + "", storeString);
            } catch (RemoteException e) {
                throw new RuntimeException("problem reading network stats", e);
            }
        }
        // Same persistence as the single-SIM snapshot: the file is overwritten and errors are
        // swallowed before the preferences are committed.
        try {
            File historyFile = new File("/data/data_bpm/netStats_history");
            if (!historyFile.exists()) {
                if (!historyFile.getParentFile().exists())
                    historyFile.getParentFile().mkdirs();
                historyFile.createNewFile();
            }
            try (FileOutputStream fileStream = new FileOutputStream(historyFile);
                    ObjectOutputStream oos = new ObjectOutputStream(fileStream)) {
                oos.writeObject(trafficCache);
                oos.flush();
            }
        } catch (Exception e) {
        }

        // Stores the slot 0 subscriberId captured in the constructor, which is what the query
        // paths compare against.
        SharedPreferences prefs = this.context.getSharedPreferences("purebackground", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("LastResetTime", lastResetTime);
        editor.putLong("nethistory_deltaTime", historyDeltaTime);
        editor.putString("LastSubscriberId", subscriberId);
        editor.commit();
    }

    /**
     * Dual-SIM query that builds templates from each slot's subscriber id plus the sim id found by
     * hasDualSim; the baseline and fallback logic matches queryDualSimTraffic.
     */
    private void queryGeminiTraffic(ApplicationInfo app) {
        NetworkStatsHistory.Entry entry;
        long foregroundRxBytes = 0;
        long foregroundTxBytes = 0;
        long backgroundRxBytes = 0;
        long backgroundTxBytes = 0;
        Calendar c = Calendar.getInstance();
        long endTime = c.getTimeInMillis();
        long starttime = startTime;
        // a start time in the future falls back to one month before now
        if (starttime > endTime) {
            Date date = c.getTime();
            int monthOfYear = date.getMonth();
            int year = date.getYear();
            if (monthOfYear == 1) {
                year = year - 1;
                date.setYear(year);
                date.setMonth(12);
            } else {
                date.setMonth(monthOfYear - 1);
            }
            c.setTime(date);
            starttime = c.getTimeInMillis();
        }
        try {
            // slot0SimId and slot1SimId come from the most recent hasDualSim call; updateSince
            // calls it immediately before this method.
            NetworkTemplate slot0Template = NetworkTemplate
                    .buildTemplateMobileAllGemini(getSubscriberId(context, 0), slot0SimId);
            NetworkTemplate slot1Template = NetworkTemplate
                    .buildTemplateMobileAllGemini(getSubscriberId(context, 1), slot1SimId);
            netStatsSession.getHistoryForNetwork(slot0Template, 10);
            NetworkStatsHistory slot0BgHistory = netStatsSession
                    .getHistoryForUid(slot0Template, app.uid, 0, 0, 10);
            NetworkStatsHistory slot0FgHistory = netStatsSession
                    .getHistoryForUid(slot0Template, app.uid, 1, 0, 10);
            netStatsSession.getHistoryForNetwork(slot1Template, 10);
            NetworkStatsHistory slot1BgHistory = netStatsSession
                    .getHistoryForUid(slot1Template, app.uid, 0, 0, 10);
            NetworkStatsHistory slot1FgHistory = netStatsSession
                    .getHistoryForUid(slot1Template, app.uid, 1, 0, 10);
            // within a day of the start on the same SIM: subtract the traffic recorded at the last reset
            if (((endTime - starttime) < (24 * 3600 * 1000))
                    && (starttime >= (14 * 24 * 3600 * 1000))
                    && lastSubscriberId != null
                    && subscriberId != null
                    && lastSubscriberId.equals(subscriberId)){
                // The combined baseline window starts at historyDeltaTime, as in the other two
                // query paths.
                long query_starttime = historyDeltaTime;
                long bgLastTraffic = 0;
                long fgLastTraffic = 0;
                if (trafficCache.containsKey(app.uid + "")) {
                    String storeString = (String) trafficCache.get(app.uid + "");
                    bgLastTraffic = parseBgTraffic(storeString);
                    fgLastTraffic = parseFgTraffic(storeString);
                }
                entry = slot0BgHistory.getValues(query_starttime, endTime,
                        endTime, null);
                long slot0BgBytes = entry.rxBytes + entry.txBytes;

                entry = slot0FgHistory.getValues(query_starttime, endTime,
                        endTime, null);
                long slot0FgBytes = entry.rxBytes + entry.txBytes;
                entry = slot1BgHistory.getValues(query_starttime, endTime,
                        endTime, null);
                slot0BgBytes += entry.rxBytes + entry.txBytes;

                entry = slot1FgHistory.getValues(query_starttime, endTime,
                        endTime, null);
                slot0FgBytes += entry.rxBytes + entry.txBytes;

                // Either total falling below its baseline switches to a plain sum from starttime
                // over both slots.
                if (slot0BgBytes < bgLastTraffic
                        || slot0FgBytes < fgLastTraffic) {
                    entry = slot0BgHistory.getValues(starttime, endTime,
                            endTime, null);
                    backgroundRxBytes = entry.rxBytes;
                    backgroundTxBytes = entry.txBytes;

                    entry = slot0FgHistory.getValues(starttime, endTime,
                            endTime, null);
                    foregroundRxBytes = entry.rxBytes;
                    foregroundTxBytes = entry.txBytes;
                    entry = slot1BgHistory.getValues(starttime, endTime,
                            endTime, null);
                    backgroundRxBytes += entry.rxBytes + entry.txBytes;
                    entry = slot1FgHistory.getValues(starttime, endTime,
                            endTime, null);
                    foregroundRxBytes += entry.rxBytes + entry.txBytes;
                } else {
                    // Differences are stored as rx with tx set to 0; only the rx + tx sums feed
                    // the results.
                    foregroundRxBytes = slot0FgBytes - fgLastTraffic;
                    foregroundTxBytes = 0;
                    backgroundRxBytes = slot0BgBytes - bgLastTraffic;
                    backgroundTxBytes = 0;
                }
            } else {
                // Without a usable baseline, both slots' history from starttime to now is summed.
                entry = slot0BgHistory.getValues(starttime, endTime, endTime,
                        null);
                backgroundRxBytes = entry.rxBytes;
                backgroundTxBytes = entry.txBytes;
                entry = slot0FgHistory.getValues(starttime, endTime, endTime,
                        null);
                foregroundRxBytes = entry.rxBytes;
                foregroundTxBytes = entry.txBytes;
                entry = slot1BgHistory.getValues(starttime, endTime, endTime,
                        null);
                backgroundRxBytes += entry.rxBytes + entry.txBytes;
                entry = slot1FgHistory.getValues(starttime, endTime, endTime,
                        null);
                foregroundRxBytes += entry.rxBytes + entry.txBytes;
            }
            // Results are clamped to 0 only when read through the getters.
            totalTraffic = (backgroundRxBytes + backgroundTxBytes)
                    + (foregroundRxBytes + foregroundTxBytes);
            backgroundTraffic = backgroundRxBytes + backgroundTxBytes;
        } catch (RemoteException e) {
            throw new RuntimeException("problem reading network stats", e);
        }
    }

    /**
     * Returns true only when the device reports the slot-indexed SIM feature and inserted SIMs
     * occupy both slot 0 and slot 1. As a side effect it refreshes simInfos, the slot flags and
     * the per-slot sim ids used by the slot-indexed templates.
     */
    private boolean hasDualSim() {
        // Without this system feature, the inserted-SIM list is not read and the method returns
        // false.
        if (context.getPackageManager().hasSystemFeature(
                "mtk.gemini.support")) {
            simInfos = Telephony.SIMInfo.getInsertedSIMList(context);
            // The flags are cleared before the scan so a SIM removed since the last call is no
            // longer counted.
            hasSlot0 = false;
            hasSlot1 = false;
            for (Object obj : simInfos) {
                Telephony.SIMInfo si = (Telephony.SIMInfo) obj;
                // Entries with a slot other than 0 or 1 are ignored.
                if (si.mSlot == 0) {
                    hasSlot0 = true;
                    slot0SimId = si.mSimId;
                    // Any exception from the indicator-state call is ignored, so it cannot stop
                    // the scan or the sim id assignment.
                    try {
                        telephonyManager.colorGetSimIndicatorState(si.mSlot);
                    } catch (Exception e) {
                    }
                } else if (si.mSlot == 1) {
                    hasSlot1 = true;
                    slot1SimId = si.mSimId;
                    try {
                        telephonyManager.colorGetSimIndicatorState(si.mSlot);
                    } catch (Exception e) {
                    }
                }
            }
            // A single inserted SIM returns false, and callers then fall through to the multi-SIM
            // or single-SIM path.
            if (hasSlot0 && hasSlot1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Releases the session opened in the constructor; later queries or snapshots would then use a
     * closed session.
     */
    public final void close() {
        TrafficStats.closeQuietly(netStatsSession);
    }

    /**
     * Recomputes the app's traffic from the given epoch-millisecond time up to now, storing the
     * results for the getters.
     */
    public final void updateSince(long time) {
        startTime = time;
        // setAppInfo must have been called first; with a null app, the query methods throw
        // NullPointerException when reading uid.
        ApplicationInfo app = this.appInfo;
        // The slot-indexed check comes first and also loads the sim ids that queryGeminiTraffic
        // needs; otherwise a multi-SIM device uses the summed dual query, and anything else uses
        // the single subscriber.
        if (hasDualSim())
            queryGeminiTraffic(app);
        else
            if (MSimTelephonyManager.getDefault().isMultiSimEnabled())
                queryDualSimTraffic(app);
            else
                querySingleSimTraffic(app);
    }

    /**
     * Stored only as a reference; later updateSince calls use whatever uid it then holds.
     */
    public final void setAppInfo(ApplicationInfo app) {
        this.appInfo = app;
    }

    /**
     * Takes a fresh baseline for every UID in the list, choosing the same SIM layout as
     * updateSince so that snapshots and later queries combine slots the same way.
     */
    public final void recordTraffic(List uids) {
        // hasDualSim sets slot0SimId and slot1SimId, which the inline snapshot below depends on.
        if (hasDualSim()) {
            NetworkStatsHistory.Entry entry;
            trafficCache.clear();

            int len = uids.size();
            // Same 14-day window derivation as the other record methods, for example 2,000,000,000
            // ms giving a window start of 790,400,000.
            lastResetTime = System.currentTimeMillis();
            if (lastResetTime > 14 * 24 * 3600 * 1000)
                historyDeltaTime = lastResetTime - 14 * 24 * 3600 * 1000;
            else
                historyDeltaTime = 0;
            for (int i = 0; i < len; i++) {
                int uid = (Integer) uids.get(i);
                try {
                    // Each slot's template combines its subscriber id with the sim id found by
                    // hasDualSim, mirroring queryGeminiTraffic.
                    NetworkTemplate slot0Template = NetworkTemplate
                            .buildTemplateMobileAllGemini(getSubscriberId(context, 0), slot0SimId);
                    NetworkTemplate slot1Template = NetworkTemplate
                            .buildTemplateMobileAllGemini(getSubscriberId(context, 1), slot1SimId);
                    netStatsSession.getHistoryForNetwork(slot0Template, 10);
                    NetworkStatsHistory slot0BgHistory = netStatsSession
                            .getHistoryForUid(slot0Template, uid, 0, 0, 10);
                    NetworkStatsHistory slot0FgHistory = netStatsSession
                            .getHistoryForUid(slot0Template, uid, 1, 0, 10);

                    netStatsSession.getHistoryForNetwork(slot1Template, 10);
                    NetworkStatsHistory slot1BgHistory = netStatsSession
                            .getHistoryForUid(slot1Template, uid, 0, 0, 10);
                    NetworkStatsHistory slot1FgHistory = netStatsSession
                            .getHistoryForUid(slot1Template, uid, 1, 0, 10);
                    // Both slots' usage over [historyDeltaTime, lastResetTime] is summed into one
                    // background and one foreground figure per UID.
                    long time = lastResetTime;
                    long starttime = historyDeltaTime;
                    entry = slot0BgHistory.getValues(starttime, time, time, null);
                    long slot0BgBytes = entry.rxBytes + entry.txBytes;
                    entry = slot0FgHistory.getValues(starttime, time, time, null);
                    long slot0FgBytes = entry.rxBytes + entry.txBytes;
                    entry = slot1BgHistory.getValues(starttime, time, time, null);
                    slot0BgBytes += entry.rxBytes + entry.txBytes;
                    entry = slot1FgHistory.getValues(starttime, time, time, null);
                    slot0FgBytes += entry.rxBytes + entry.txBytes;

                    // The combined figures are stored in the common string format, so the
                    // slot-indexed query can subtract them directly.
                    String storeString = formatTraffic(uid, slot0BgBytes,
                            slot0FgBytes);
                    trafficCache.put(uid + "", storeString);
                } catch (RemoteException e) {
                    throw new RuntimeException("problem reading network stats", e);
                }
            }
            // The file is overwritten as in the other record routines, and failures are swallowed.
            try {
                File historyFile = new File("/data/data_bpm/netStats_history");
                if (!historyFile.exists()) {
                    if (!historyFile.getParentFile().exists())
                        historyFile.getParentFile().mkdirs();
                    historyFile.createNewFile();
                }
                try (FileOutputStream fileStream = new FileOutputStream(historyFile);
                        ObjectOutputStream oos = new ObjectOutputStream(fileStream)) {
                    oos.writeObject(trafficCache);
                    oos.flush();
                }
            } catch (Exception e) {
            }

            // Committed after the file write, as in the other record paths, so the constructor can
            // tell a snapshot exists.
            SharedPreferences prefs = this.context.getSharedPreferences("purebackground", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong("LastResetTime", lastResetTime);
            editor.putLong("nethistory_deltaTime", historyDeltaTime);
            editor.putString("LastSubscriberId", subscriberId);
            editor.commit();
        } else
            if (MSimTelephonyManager.getDefault().isMultiSimEnabled())
                recordDualSimTraffic(uids);
            else
                recordSingleSimTraffic(uids);
    }

    /**
     * Negative results read as 0; the value reflects only the most recent updateSince call, and is
     * 0 before any call.
     */
    public final long getBackgroundTraffic() {
        return (backgroundTraffic >= 0L) ? backgroundTraffic : 0L;
    }

    /**
     * Same clamping as getBackgroundTraffic; the total includes the background bytes.
     */
    public final long getTotalTraffic() {
        return (totalTraffic >= 0L) ? totalTraffic : 0L;
    }

    /**
     * Either the value loaded from preferences at construction or the time of the latest
     * recordTraffic call; 0 means no snapshot exists.
     */
    public final long getLastResetTime() {
        return lastResetTime;
    }
}
