/*
 * Checks the overview screen on trafficPhone's data: Mail with 5 MB, Maps with 3 MB and Chat with
 * 1.5 KB of background traffic, the limit on and Maps trusted, plus Music with 800 bytes. open()
 * waits for the activity to drop statsStore, which these tests take as the scan having finished.
 * Rows are rendered from the adapter with getView instead of being read from attached children, so
 * rows off screen are included. Each row is reduced to its visible texts joined by '|'. HEAD holds
 * the three rows shown first while the limit is on.
 */
package com.oppo.purebackground;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import phone.StandInPhone;

@RunWith(RobolectricTestRunner.class)
public class OverviewScreenTest {
    private static final List<String> HEAD = List.of("Settings",
            "Background limit on: untrusted apps are stopped in the background", "Trusted apps");
    private StandInPhone phone;
    private Purebackground_Main_Activity activity;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        phone = TestSupport.trafficPhone();
        phone.installApp("com.example.music", "Music", 10104, 800, 100);
    }

    @After
    public void tearDown() {
        TestSupport.cleanBpmDirs();
    }

    private void open() {
        activity = Robolectric.buildActivity(Purebackground_Main_Activity.class).setup().get();
        list = activity.findViewById(R.id.app_list);
        TestSupport.waitUntil(() -> activity.statsStore == null);
    }

    /** Each row's visible texts, joined by '|'. */
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(texts(list.getAdapter().getView(i, null, list), new ArrayList<>()));
        }
        return rows;
    }

    /**
     * Walks the tree depth-first, skipping an invisible view and everything under it. Every call
     * returns all texts gathered so far, so only the top call's result is the whole row.
     */
    private static String texts(View view, List<String> out) {
        if (view.getVisibility() == View.VISIBLE && view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view.getVisibility() == View.VISIBLE && view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return String.join("|", out);
    }

    private void tapRow(String text) {
        // The text must match a whole row exactly, with its texts joined by '|'; a missing row
        // fails the test with that text.
        int position = rows().indexOf(text);
        assertTrue("no row " + text, position >= 0);
        list.performItemClick(null, position, list.getAdapter().getItemId(position));
    }

    private List<String> withHead(String... rest) {
        List<String> rows = new ArrayList<>(HEAD);
        rows.addAll(List.of(rest));
        return rows;
    }

    @Test
    public void opensWithTrustedAppsAndTheTopThreeByBackgroundTrafficWithIcons() {
        open();

        // Music's 800 bytes rank fourth, so only Mail, Maps and Chat appear under the ranking;
        // Maps also appears once above as trusted, followed by the add hint.
        assertEquals(withHead("Maps|Background traffic|3.0 MB", "Add trusted apps", "Background traffic ranking",
                "Mail|Background traffic|5.0 MB", "Maps|Background traffic|3.0 MB", "Chat|Background traffic|1.5 KB"),
                rows());
        // Index 3 is the trusted Maps row right after HEAD; its icon arrives later and must become
        // the package manager's icon for Maps.
        TestSupport.waitUntil(() -> list.getChildCount() > 3);
        ImageView icon = list.getChildAt(3).findViewById(R.id.spaceclean_app_icon);
        TestSupport.waitUntil(() -> {
            try {
                return icon.getDrawable() == activity.getPackageManager().getApplicationIcon("com.example.maps");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void actionBarSwitchWritesTheLimitAndShowsTrustSectionsOnlyWhenOn() {
        open();
        View limitSwitch = activity.getActionBar().getCustomView();

        // Switching the limit off leaves only the settings row and the off text and writes false
        // into bpm_sts.xml; switching it on brings back HEAD and writes true.
        limitSwitch.performClick();
        TestSupport.waitUntil(() -> rows().size() == 2);
        assertEquals(List.of("Settings", "Background limit off"), rows());
        assertTrue(TestSupport.read(TestSupport.STS).contains("\"false\""));

        limitSwitch.performClick();
        TestSupport.waitUntil(() -> rows().size() > 2);
        assertEquals(HEAD, rows().subList(0, 3));
        assertTrue(TestSupport.read(TestSupport.STS).contains("\"true\""));
    }

    @Test
    public void choosingUntrustedOrTrustedChangesTheTrustListAndTheRows() {
        open();

        tapRow("Maps|Background traffic|3.0 MB");
        // Dialog item 1 untrusts Maps, so the add hint moves up to row 3; item 0 trusts Mail,
        // whose row then opens the trusted section.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        TestSupport.waitUntil(() -> rows().get(3).equals("Add trusted apps"));
        assertFalse(TestSupport.read(TestSupport.BPM).contains("com.example.maps"));

        tapRow("Mail|Background traffic|5.0 MB");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        TestSupport.waitUntil(() -> rows().get(3).startsWith("Mail"));
        assertTrue(TestSupport.read(TestSupport.BPM).contains("com.example.mail"));
    }

    @Test
    public void addTrustedAppsHintOpensTheAddTrustScreen() {
        open();

        tapRow("Add trusted apps");

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Purebackground_AddTrust_Activity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void scanLeavesOutHiddenAppsAndSystemAppsButTheNamedOnes() throws Exception {
        // Writing Mail to pkg.xml hides it. Of the two system apps, only Note still ranks, while
        // the other one, with more traffic, is left out.
        StandInPhone.writeList(TestSupport.PKG, "com.example.mail");
        phone.installApp("com.nearme.note", "Note", 10201, 900000, 100).flags |= ApplicationInfo.FLAG_SYSTEM;
        phone.installApp("com.example.system", "System", 10202, 9000000, 100).flags |= ApplicationInfo.FLAG_SYSTEM;
        open();

        // Note's 900000 bytes show as 878.91 KB (900000 / 1024 = 878.906, rounded). The nine rows
        // are HEAD, trusted Maps, the add hint, the ranking header and three ranked apps.
        assertEquals(List.of("Background traffic ranking", "Maps|Background traffic|3.0 MB",
                "Note|Background traffic|878.91 KB", "Chat|Background traffic|1.5 KB"), rows().subList(5, 9));
        assertEquals(9, rows().size());
    }

    @Test
    public void sizesAreFormattedAsBytesKilobytesOrMegabytes() {
        // 1536 / 1024 gives 1.5 KB and 3145728 / 1048576 gives 3.0 MB; the first argument may be
        // null here.
        assertEquals("800.0 B", Purebackground_Main_Activity.toString(null, 800));
        assertEquals("1.5 KB", Purebackground_Main_Activity.toString(null, 1536));
        assertEquals("3.0 MB", Purebackground_Main_Activity.toString(null, 3145728));
    }

    @Test
    public void trafficIsCountedSinceTheLastReset() {
        // The last two numbers passed to installApp show up as background bytes and as background
        // plus foreground: 2000 and 2100.
        ApplicationInfo other = phone.installApp("com.example.other", "Other", 10301, 2000, 100);
        AppTrafficStats stats = new AppTrafficStats(phone.app);
        stats.setAppInfo(other);
        stats.updateSince(0);
        assertEquals(2000, stats.getBackgroundTraffic());
        assertEquals(2100, stats.getTotalTraffic());

        // recordTraffic for uid 10301 marks a reset, so a fresh AppTrafficStats counting since
        // getLastResetTime sees only the 300 bytes added afterwards, both as background and as
        // total.
        stats.recordTraffic(List.of(10301));
        phone.netStats.addBytes(10301, 0, 300);
        AppTrafficStats later = new AppTrafficStats(phone.app);
        later.setAppInfo(other);
        later.updateSince(later.getLastResetTime());
        assertEquals(300, later.getBackgroundTraffic());
        assertEquals(300, later.getTotalTraffic());
    }
}
