/*
 * Checks the background traffic ranking on trafficPhone's data: Mail, Maps and Chat, with Maps
 * trusted. open() reaches the screen through the overview: it fires the overview's item listener
 * with id 3998, then starts the ranking from the intent the overview launched, so the ranking is
 * built from that intent's extras. row() renders one position with getView and reduces its
 * AppViewHolder to label, status, size when visible, and l or r for the trust icon. history()
 * deserializes the map that the refresh writes to netStats_history.
 */
package com.oppo.purebackground;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import phone.StandInPhone;

@RunWith(RobolectricTestRunner.class)
public class RankingScreenTest {
    private static final String HISTORY = "/data/data_bpm/netStats_history";
    private StandInPhone phone;
    private Purebackground_BgTfcRanking_Activity activity;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        phone = TestSupport.trafficPhone();
    }

    @After
    public void tearDown() {
        TestSupport.cleanBpmDirs();
    }

    /** Opens the ranking as the overview's full-ranking item (id 3998) starts it. */
    private void open() {
        Purebackground_Main_Activity overview = Robolectric.buildActivity(Purebackground_Main_Activity.class).setup().get();
        // The overview must finish its scan (statsStore null) before the ranking item is clicked.
        TestSupport.waitUntil(() -> overview.statsStore == null);
        ListView overviewList = overview.findViewById(R.id.app_list);
        overviewList.getOnItemClickListener().onItemClick(overviewList, null, 0, 3998L);
        Intent ranking = shadowOf(overview).getNextStartedActivity();
        activity = Robolectric.buildActivity(Purebackground_BgTfcRanking_Activity.class, ranking).setup().get();
        list = activity.findViewById(R.id.list_ranking);
    }

    /** A row's label, status, traffic and trust icon (l: trusted, r: not). */
    private String row(int position) {
        View view = list.getAdapter().getView(position, null, list);
        AppViewHolder holder = (AppViewHolder) view.getTag();
        int icon = shadowOf(holder.arrowIcon.getDrawable()).getCreatedFromResId();
        return holder.titleView.getText() + "|" + holder.summaryView.getText()
                + (holder.sizeView.getVisibility() == View.VISIBLE ? "|" + holder.sizeView.getText() : "")
                + (icon == R.drawable.btn_switch_l ? "|l" : "|r");
    }

    @SuppressWarnings("unchecked")
    private static Map<String, String> history() throws Exception {
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(HISTORY))) {
            return (Map<String, String>) in.readObject();
        }
    }

    @Test
    public void listsAppsByBackgroundTrafficAndChangesTrustFromTheDialog() {
        open();
        // Apps are sorted by background traffic, biggest first, all with the Restricted status;
        // only Maps shows the trusted icon.
        assertEquals(List.of("Mail|Restricted|5.0 MB|r", "Maps|Restricted|3.0 MB|l", "Chat|Restricted|1.5 KB|r"),
                List.of(row(0), row(1), row(2)));
        // Before any refresh there is no footer and the empty view is hidden.
        assertEquals(0, list.getFooterViewsCount());
        assertEquals(View.GONE, activity.findViewById(R.id.empty_ranking).getVisibility());

        // Dialog item 0 trusts Mail, which updates its icon and writes it to bpm.xml; item 1 on
        // Maps untrusts it the same way.
        list.performItemClick(null, 0, list.getAdapter().getItemId(0));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);

        assertEquals("Mail|Restricted|5.0 MB|l", row(0));
        assertTrue(TestSupport.read(TestSupport.BPM).contains("com.example.mail"));
        list.performItemClick(null, 1, list.getAdapter().getItemId(1));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("Maps|Restricted|3.0 MB|r", row(1));
        assertFalse(TestSupport.read(TestSupport.BPM).contains("com.example.maps"));
    }

    @Test
    public void emptyRankingShowsTheEmptyText() {
        Intent intent = new Intent();
        // Builds the ranking's intent by hand with all seven list extras empty, so there are no
        // apps to list.
        for (String key : new String[] {"mPkgNameList", "mLabelList", "mUidList", "mBgTfcList", "mToTfcList",
                "mInTrustList", "mUidList_all"}) {
            intent.putStringArrayListExtra(key, new ArrayList<>());
        }
        activity = Robolectric.buildActivity(Purebackground_BgTfcRanking_Activity.class,
                intent.setClass(phone.app, Purebackground_BgTfcRanking_Activity.class)).setup().get();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_ranking).getVisibility());
    }

    @Test
    public void refreshRecordsEveryAppsTrafficAndShowsTheScanTime() throws Exception {
        open();

        // Menu item 0 refreshes: each app's current traffic is stored in the history keyed by uid,
        // and the reset time and subscriber id go into the purebackground preferences.
        shadowOf(activity).clickMenuItem(0);

        assertEquals("uid:10101, bgTfc:5242880, fgTfc:100", history().get("10101"));
        assertEquals("uid:10103, bgTfc:1536, fgTfc:100", history().get("10103"));
        long resetTime = activity.getSharedPreferences("purebackground", 0).getLong("LastResetTime", 0);
        assertTrue(resetTime > 0);
        assertEquals(TestSupport.SUBSCRIBER,
                activity.getSharedPreferences("purebackground", 0).getString("LastSubscriberId", ""));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.container_scan_traffic).getVisibility());
        TextView message = activity.findViewById(R.id.scan_message);
        // The scan message begins with the reset time's year, and its left drawable animates while
        // the scan view shows.
        assertTrue(message.getText().toString().startsWith(new java.text.SimpleDateFormat("yyyy-").format(resetTime)));
        assertTrue(((AnimationDrawable) message.getCompoundDrawables()[0]).isRunning());

        // After 700 more bytes for Mail, a new ranking counts only traffic since the reset (700.0
        // B), and a footer repeats the scan time.
        phone.netStats.addBytes(10101, 0, 700);
        open();
        assertEquals("Mail|Restricted|700.0 B|r", row(0));
        assertEquals(1, list.getFooterViewsCount());
        assertEquals(message.getText(), ((TextView) activity.findViewById(R.id.rankings_time)).getText());
    }

    @Test
    public void secondRefreshReplacesTheRecordedTraffic() throws Exception {
        open();
        shadowOf(activity).clickMenuItem(0);
        phone.netStats.addBytes(10101, 0, 500);

        shadowOf(activity).clickMenuItem(0);

        // The second record stores the new total, not the difference: 5242880 + 500 = 5243380.
        assertEquals("uid:10101, bgTfc:5243380, fgTfc:100", history().get("10101"));
    }

    @Test
    public void scanAnimationRunsWhileItsViewShowsAndStopsWhenHidden() {
        open();
        View scanView = activity.findViewById(R.id.container_scan_traffic);
        TextView message = scanView.findViewById(R.id.scan_message);
        AnimationDrawable animation = (AnimationDrawable) message.getCompoundDrawables()[0];

        // The animation follows the scan view's visibility, starting when the view is shown and
        // stopping when it is gone.
        scanView.setVisibility(View.VISIBLE);
        assertTrue(animation.isRunning());
        scanView.setVisibility(View.GONE);
        assertFalse(animation.isRunning());
    }
}
