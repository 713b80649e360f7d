/*
 * Checks the add-trust screen on a StandInPhone with three installed apps. Each test may first
 * write the trust list file, then opens Purebackground_AddTrust_Activity and waits until the list
 * holds a row for every candidate. Rows are read through each child's AddTrustViewHolder tag, so
 * the checks see the bound title and checkbox state. The bpm directories are cleared before and
 * after each test, so no trust file carries over from one test to the next.
 */
package com.oppo.purebackground;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import phone.StandInPhone;

@RunWith(RobolectricTestRunner.class)
public class AddTrustScreenTest {
    private StandInPhone phone;
    private Purebackground_AddTrust_Activity activity;
    private ListView list;

    @Before
    public void setUp() {
        TestSupport.cleanBpmDirs();
        phone = new StandInPhone(TestSupport.SUBSCRIBER);
        // The apps are installed out of label order, so the expected rows show the screen's own
        // sorting.
        phone.installApp("com.example.c", "Gamma", 10003, false);
        phone.installApp("com.example.a", "Alpha", 10001, false);
        phone.installApp("com.example.b", "Beta", 10002, false);
    }

    @After
    public void tearDown() {
        TestSupport.cleanBpmDirs();
    }

    private void open() {
        activity = Robolectric.buildActivity(Purebackground_AddTrust_Activity.class).setup().get();
        list = activity.findViewById(R.id.user_listview);
        // Requiring a nonzero count keeps the wait from ending while both the list and
        // candidateApps are still empty.
        TestSupport.waitUntil(() -> list.getChildCount() == activity.candidateApps.size() && list.getChildCount() > 0);
    }

    /** Each row's label, with [x] when its box is ticked. */
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            AddTrustViewHolder holder = (AddTrustViewHolder) list.getChildAt(i).getTag();
            rows.add(holder.title.getText() + (holder.checkBox.isChecked() ? " [x]" : ""));
        }
        return rows;
    }

    @Test
    public void listsCandidatesTicksTrustedOnesAndSavesTheTickedKeepingUnlistedTrust() throws Exception {
        StandInPhone.writeList(TestSupport.BPM, "com.example.b", "com.example.kept");
        open();
        // Rows sort by label and include a 'Background apps' row that setUp does not install; only
        // Beta is ticked, and com.example.kept gets no row.
        assertEquals(List.of("Alpha", "Background apps", "Beta [x]", "Gamma"), rows());
        // Waits until the first row's icon has replaced defaultIcon before clicking.
        TestSupport.waitUntil(() -> {
            AddTrustViewHolder holder = (AddTrustViewHolder) list.getChildAt(0).getTag();
            return holder.icon.getDrawable() != Purebackground_AddTrust_Activity.defaultIcon;
        });

        // A row click ticks Alpha and a click on Beta's own checkbox unticks it, which covers both
        // ways of toggling.
        list.performItemClick(list.getChildAt(rows().indexOf("Alpha")), rows().indexOf("Alpha"), 0);
        TestSupport.waitUntil(() -> rows().contains("Alpha [x]"));
        ((AddTrustViewHolder) list.getChildAt(rows().indexOf("Beta [x]")).getTag()).checkBox.performClick();
        TestSupport.waitUntil(() -> rows().contains("Beta"));
        activity.findViewById(R.id.action_save).performClick();

        assertTrue(activity.isFinishing());
        String trusted = TestSupport.read(TestSupport.BPM);
        // com.example.kept has no row yet stays trusted after saving, while the unticked Beta and
        // the never-ticked Gamma are absent.
        assertTrue(trusted.contains("com.example.a") && trusted.contains("com.example.kept"));
        assertFalse(trusted.contains("com.example.b") || trusted.contains("com.example.c"));
    }

    @Test
    public void cancelClosesWithoutSaving() throws Exception {
        StandInPhone.writeList(TestSupport.BPM, "com.example.b");
        open();
        // Ticks the first row, Alpha, before cancelling, so Alpha's absence from the file shows
        // the tick was dropped.
        list.performItemClick(list.getChildAt(0), 0, 0);

        activity.findViewById(R.id.action_cancel).performClick();

        assertTrue(activity.isFinishing());
        assertFalse(TestSupport.read(TestSupport.BPM).contains("com.example.a"));
    }

    @Test
    public void savingWithNothingTrustedOrTickedWritesAnEmptyTrustList() {
        open();
        assertFalse(String.join(",", rows()).contains("[x]"));

        activity.findViewById(R.id.action_save).performClick();

        // With nothing ticked, the saved file keeps its gs root but holds no p entries.
        assertFalse(TestSupport.read(TestSupport.BPM).contains("<p"));
        assertTrue(TestSupport.read(TestSupport.BPM).contains("<gs"));
    }

    @Test
    public void trustListHandedBackToTheStoreIsKept() throws Exception {
        StandInPhone.writeList(TestSupport.BPM, "com.example.a", "com.example.b");
        AppBackgroundManager store = new AppBackgroundManager(phone.app);

        // Reading the list and writing it back through AppBackgroundManager must keep both
        // packages, in their order.
        store.setBpmList(store.getBpmList());

        assertEquals(List.of("com.example.a", "com.example.b"), store.getBpmList());
    }

    @Test
    public void closesWhenAnAppIsUninstalled() throws Exception {
        open();

        // Uninstalling Gamma while the screen is open finishes it.
        phone.uninstallApp("com.example.c");
        TestSupport.waitUntil(activity::isFinishing);
    }
}
