/*
 * Robolectric tests of the trusted-app screen of PurebackgroundTopActivity. setUp installs two
 * user apps on a StandInPhone. Each test writes the limit and trust list files, opens the activity
 * through open(), and waits with TestSupport.waitUntil before asserting, because the list, icons
 * and dialog state change after setup() returns. The helpers read what is shown through the
 * "applist_select" PreferenceCategory and click rows through the ListView's adapter. tearDown
 * closes the activity, and the bpm directories are cleaned both before and after each test so that
 * files do not carry over between tests.
 */
package com.oppo.purebackground;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.oppo.widget.OppoSwitch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import phone.StandInPhone;

@RunWith(RobolectricTestRunner.class)
public class TrustedAppsScreenTest {
    /**
     * Built afresh in setUp, so each test starts with only Alpha and Beta installed.
     */
    private StandInPhone phone;
    private ActivityController<PurebackgroundTopActivity> controller;
    private PurebackgroundTopActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.cleanBpmDirs();
        phone = new StandInPhone(TestSupport.SUBSCRIBER);
        // Beta is installed before Alpha, so the Alpha-then-Beta order asserted later is not
        // simply install order.
        phone.installApp("com.example.b", "Beta", 10002, false);
        phone.installApp("com.example.a", "Alpha", 10001, false);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            // The controller is still null if a test failed before open() ran, hence the guard.
            controller.pause().stop().destroy();
        }
        TestSupport.cleanBpmDirs();
    }

    private void open() {
        controller = Robolectric.buildActivity(PurebackgroundTopActivity.class).setup();
        activity = controller.get();
    }

    private OppoSwitch limitSwitch() {
        return activity.findViewById(R.id.action_trust_toggle);
    }

    /**
     * Returns an empty list rather than throwing when the category is absent, as on the empty
     * screen.
     */
    private List<String> listedTitles() {
        PreferenceCategory category = (PreferenceCategory) activity.findPreference("applist_select");
        List<String> titles = new ArrayList<>();
        for (int i = 0; category != null && i < category.getPreferenceCount(); i++) {
            titles.add(category.getPreference(i).getTitle().toString());
        }
        return titles;
    }

    /** Opens the screen with the limit on and these packages trusted, and waits for the list. */
    private void openWithTrusted(String... packages) throws Exception {
        // The limit file holds "true", so the switch opens checked; the trust file gets one p
        // entry per package.
        StandInPhone.writeList(TestSupport.STS, "true");
        StandInPhone.writeList(TestSupport.BPM, packages);
        open();
        // Callers must pass at least one package that will be listed, or displayedApps stays empty
        // and this wait never succeeds.
        TestSupport.waitUntil(() -> !activity.displayedApps.isEmpty());
    }

    private void tapRow(String title) {
        ListView list = activity.findViewById(android.R.id.list);
        // The adapter's items are the Preferences themselves, so a row is found by matching its
        // title.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Preference && title.equals(((Preference) item).getTitle())) {
                list.performItemClick(null, i, list.getAdapter().getItemId(i));
                return;
            }
        }
        // Fails the test by name when the row is not shown, instead of clicking the wrong one.
        throw new AssertionError("no row " + title);
    }

    @Test
    public void opensWithNoTrustedAppsShowingSwitchGuideAndEmptyView() {
        // No limit or trust file is written here, so the screen opens with the limit off and
        // nothing to list.
        open();
        View emptyView = activity.findViewById(R.id.scroll_view);
        TestSupport.waitUntil(() -> emptyView.getVisibility() == View.VISIBLE);

        assertFalse(limitSwitch().isChecked());
        assertEquals(activity.getString(R.string.bpm_page_guide_use),
                ((TextView) activity.findViewById(R.id.guide_summary)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(android.R.id.list).getVisibility());
    }

    @Test
    public void opensListingTrustedAppsByLabelWithTheirIcons() throws Exception {
        // The trust file names b before a, yet the titles come out as Alpha, Beta, so the list is
        // ordered by label.
        openWithTrusted("com.example.b", "com.example.a");

        assertTrue(limitSwitch().isChecked());
        assertEquals(List.of("Alpha", "Beta"), listedTitles());
        PreferenceCategory category = (PreferenceCategory) activity.findPreference("applist_select");
        assertTrue(category.getPreference(0) instanceof PureBackgroundPreference);
        // Rows first carry defaultIcon, which is replaced once each app's own icon has loaded.
        TestSupport.waitUntil(() -> category.getPreference(0).getIcon() != PurebackgroundTopActivity.defaultIcon
                && category.getPreference(1).getIcon() != PurebackgroundTopActivity.defaultIcon);
        assertEquals(View.VISIBLE, activity.findViewById(android.R.id.list).getVisibility());
    }

    @Test
    public void listLeavesOutSystemDisabledHiddenExcludedAndMissingApps() throws Exception {
        // Each of these is one case the list must drop: a system app, a disabled app, an app named
        // in the PKG file, com.oppo.market, and com.example.gone, which is never installed.
        phone.installApp("com.example.system", "System", 10003, true);
        phone.installApp("com.example.off", "Off", 10004, false).enabled = false;
        phone.installApp("com.example.hidden", "Hidden", 10005, false);
        phone.installApp("com.oppo.market", "Market", 10006, false);
        StandInPhone.writeList(TestSupport.PKG, "com.example.hidden");

        openWithTrusted("com.example.a", "com.example.system", "com.example.off", "com.example.hidden",
                "com.oppo.market", "com.example.gone");

        assertEquals(List.of("Alpha"), listedTitles());
    }

    @Test
    public void limitSwitchWritesTheStateAndEnablesTheScreenToMatch() throws Exception {
        openWithTrusted("com.example.a");
        TextView guide = activity.findViewById(R.id.guide_summary);

        // The first click turns the limit off. The file then holds "false", the list and the
        // add-trust button are disabled, and the guide shows the _use text, which the useinfo
        // preference summary mirrors.
        limitSwitch().performClick();
        assertTrue(TestSupport.read(TestSupport.STS).contains("\"false\""));
        assertFalse(activity.findViewById(android.R.id.list).isEnabled());
        assertEquals(guide.getText(), activity.findPreference("applist_useinfo_detail").getSummary());
        assertFalse(activity.findViewById(R.id.action_add_trust).isEnabled());
        assertEquals(activity.getString(R.string.bpm_page_guide_use), guide.getText().toString());

        // The second click restores every one of those, with the guide switching to the _nouse
        // text.
        limitSwitch().performClick();
        assertTrue(TestSupport.read(TestSupport.STS).contains("\"true\""));
        assertTrue(activity.findViewById(android.R.id.list).isEnabled());
        assertEquals(guide.getText(), activity.findPreference("applist_useinfo_detail").getSummary());
        assertTrue(activity.findViewById(R.id.action_add_trust).isEnabled());
        assertEquals(activity.getString(R.string.bpm_page_guide_nouse), guide.getText().toString());
    }

    @Test
    public void removingATrustedAppTakesItOffTheListAndTheTrustFile() throws Exception {
        openWithTrusted("com.example.a", "com.example.b");

        tapRow("Alpha");
        // The negative button is the one that removes the app; the removal shows up in the list
        // only after a wait.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.waitUntil(() -> listedTitles().size() == 1);

        assertEquals(List.of("Beta"), listedTitles());
        assertFalse(TestSupport.read(TestSupport.BPM).contains("com.example.a"));
        assertTrue(TestSupport.read(TestSupport.BPM).contains("com.example.b"));
    }

    @Test
    public void cancellingOrKeepingLetsTheNextTapOpenTheDialogAgain() throws Exception {
        openWithTrusted("com.example.a");

        tapRow("Alpha");
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        // Cancelling must clear dialogShowing, or the next tap would not open a dialog.
        first.cancel();
        TestSupport.waitUntil(() -> !activity.dialogShowing);
        tapRow("Alpha");
        AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(second != first && second.isShowing());
        // A tap while a dialog is showing opens no second dialog, so the latest is still the same
        // one.
        tapRow("Alpha");
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == second);

        // The positive button keeps the app, and the trust file still names it afterwards.
        second.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitUntil(() -> !activity.dialogShowing);
        tapRow("Alpha");
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() != second);
        assertTrue(TestSupport.read(TestSupport.BPM).contains("com.example.a"));
    }

    @Test
    public void screenFollowsTheLimitFileWrittenFromOutside() throws Exception {
        openWithTrusted("com.example.a");

        // The file is rewritten without touching the screen, so the switch can only change if the
        // screen picks up the change itself.
        StandInPhone.writeList(TestSupport.STS, "false");
        TestSupport.waitUntil(() -> !limitSwitch().isChecked());

        assertFalse(activity.findViewById(android.R.id.list).isEnabled());
    }

    @Test
    public void addTrustItemOpensTheAddTrustScreen() throws Exception {
        openWithTrusted("com.example.a");

        activity.findViewById(R.id.action_add_trust).performClick();

        // The shadow records the intent instead of starting the activity, and its component names
        // the screen that was opened.
        assertEquals(Purebackground_AddTrust_Activity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
