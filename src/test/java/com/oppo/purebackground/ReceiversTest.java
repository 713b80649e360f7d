/*
 * Checks the app's broadcast handling on a StandInPhone with Alpha and Beta installed and Alpha
 * trusted: package removal and addition, table updates from the ROM update provider, boot
 * completion and restoring defaults. changeTableNameList is the preferences file that records
 * pending tables, with has_change_list set while work is pending and one flag per table name. Work
 * done on the app's own threads is awaited by polling has_change_list until it is false.
 * Broadcasts the app sends are read back from Robolectric's record as the action plus the
 * packageName extra.
 */
package com.oppo.purebackground;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import phone.StandInPhone;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
    private static final String HISTORY = "/data/data_bpm/netStats_history";
    private static final String LIST = "<gs><p att=\"com.rom.new\" /><p att=\"com.rom.other\" /></gs>";
    private StandInPhone phone;
    private SharedPreferences changes;

    @Before
    public void setUp() throws Exception {
        TestSupport.cleanBpmDirs();
        phone = new StandInPhone(TestSupport.SUBSCRIBER);
        phone.installApp("com.example.a", "Alpha", 10001, false);
        phone.installApp("com.example.b", "Beta", 10002, false);
        StandInPhone.writeList(TestSupport.BPM, "com.example.a");
        changes = phone.app.getSharedPreferences("changeTableNameList", 0);
    }

    @After
    public void tearDown() {
        TestSupport.cleanBpmDirs();
    }

    private List<String> sentActions() {
        List<String> actions = new ArrayList<>();
        for (Intent intent : shadowOf(phone.app).getBroadcastIntents()) {
            actions.add(intent.getAction() + " " + intent.getStringExtra("packageName"));
        }
        return actions;
    }

    private void romUpdate(String... tables) throws Exception {
        ArrayList<String> list = new ArrayList<>(List.of(tables));
        phone.sendSystemBroadcast(new Intent("oppo.intent.action.ROM_UPDATE_CONFIG_SUCCESS")
                .putStringArrayListExtra("ROM_UPDATE_CONFIG_LIST", list));
        // Idles the main looper so receivers registered there run before the test checks anything.
        TestSupport.idle();
    }

    @Test
    public void removedTrustedPackageLeavesTheTrustListAndTrafficHistoryAndIsAnnounced() throws Exception {
        // Only the keys matter: removing Alpha (uid 10001) must drop its entry and keep Beta's.
        HashMap<String, String> history = new HashMap<>(Map.of("10001", "a", "10002", "b"));
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(HISTORY))) {
            out.writeObject(history);
        }
        phone.uninstallApp("com.example.a");
        TestSupport.idle();

        assertFalse(TestSupport.read(TestSupport.BPM).contains("com.example.a"));
        // Removal is announced by a broadcast naming the package, both for a trusted package and
        // for an untrusted one.
        assertTrue(sentActions().contains("oppo.intent.action.PACKAGE_REMOVED com.example.a"));
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(HISTORY))) {
            assertEquals(Map.of("10002", "b"), in.readObject());
        }
    }

    @Test
    public void removedUntrustedOrAddedPackageLeavesTheTrustListAsItWas() throws Exception {
        String before = TestSupport.read(TestSupport.BPM);
        phone.uninstallApp("com.example.b");
        phone.installApp("com.example.c", "Gamma", 10003, false);
        // The added package gets the system's add broadcast; nothing is sent for it, and bpm.xml
        // stays unchanged byte for byte.
        phone.sendSystemBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.c")));
        TestSupport.idle();

        assertEquals(before, TestSupport.read(TestSupport.BPM));
        assertTrue(sentActions().contains("oppo.intent.action.PACKAGE_REMOVED com.example.b"));
        assertFalse(String.join(",", sentActions()).contains("com.example.c"));
    }

    @Test
    public void romUpdateMergesTheTrustListAndRewritesOnlyExistingLists() throws Exception {
        // The provider serves bpm, pkg and brd lists, but only pkg.xml exists on disk beside
        // bpm.xml.
        phone.romUpdate.putList("bpm", LIST);
        phone.romUpdate.putList("pkg", "<gs><p att=\"com.rom.hidden\" /></gs>");
        phone.romUpdate.putList("brd", LIST);
        StandInPhone.writeList(TestSupport.PKG, "com.old.hidden");

        romUpdate("bpm", "pkg", "brd");
        // Right after the broadcast the pending flags are set; the tables are applied later, and
        // that work ends when has_change_list turns false.
        assertTrue(changes.getBoolean("has_change_list", false) && changes.getBoolean("pkg", false));
        TestSupport.waitUntil(() -> !changes.getBoolean("has_change_list", true));

        String trusted = TestSupport.read(TestSupport.BPM);
        // bpm is merged, adding the provider's entries and keeping Alpha; pkg is replaced,
        // dropping com.old.hidden; brd.xml, absent before, is not created.
        assertTrue(trusted.contains("com.rom.new") && trusted.contains("com.rom.other") && trusted.contains("com.example.a"));
        assertTrue(TestSupport.read(TestSupport.PKG).contains("com.rom.hidden"));
        assertFalse(TestSupport.read(TestSupport.PKG).contains("com.old.hidden"));
        assertFalse(new File("/data/data_bpm/brd.xml").exists());
    }

    @Test
    public void malformedTrustListFromTheProviderLeavesTheTrustListAsItWas() throws Exception {
        String before = TestSupport.read(TestSupport.BPM);
        // Truncated XML from the provider must not alter bpm.xml, and the pending flag still
        // clears.
        phone.romUpdate.putList("bpm", "<gs><p att=");

        romUpdate("bpm");
        TestSupport.waitUntil(() -> !changes.getBoolean("has_change_list", true));

        assertEquals(before, TestSupport.read(TestSupport.BPM));
    }

    @Test
    public void romUpdateNamingNoKnownListDoesNothing() throws Exception {
        romUpdate("other");

        // A table name outside the known set leaves the preferences untouched, without even
        // writing has_change_list.
        assertFalse(changes.contains("has_change_list"));
    }

    @Test
    public void bootAppliesEveryPendingTable() throws Exception {
        phone.romUpdate.putList("bpm", LIST);
        phone.romUpdate.putList("pkg", "<gs><p att=\"com.rom.hidden\" /></gs>");
        StandInPhone.writeList(TestSupport.PKG, "com.old.hidden");
        // Sets the same pending flags a ROM update sets; commit writes them before boot.
        changes.edit().putBoolean("has_change_list", true).putBoolean("pkg", true).putBoolean("bpm", true).commit();

        // Boot completion starts BootCompletedReceiver's migration thread; afterwards both tables
        // are applied and their flags are cleared.
        phone.sendSystemBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        TestSupport.waitUntil(() -> !changes.getBoolean("has_change_list", true));

        assertTrue(TestSupport.read(TestSupport.PKG).contains("com.rom.hidden"));
        assertTrue(TestSupport.read(TestSupport.BPM).contains("com.rom.new"));
        assertFalse(changes.getBoolean("bpm", true) || changes.getBoolean("pkg", true));
    }

    @Test
    public void restoreDefaultsClearsHistoryAndTakesTheSystemTrustListWithTheLimitOn() throws Exception {
        StandInPhone.writeList("/system/bpm/bpm.xml", "com.system.default");
        StandInPhone.writeList(TestSupport.STS, "false");
        // The history file, reset time and subscriber id are set first so that their reset can be
        // seen.
        new File("/data/data_bpm/netStats_history").createNewFile();
        SharedPreferences settings = phone.app.getSharedPreferences("purebackground", 0);
        settings.edit().putLong("LastResetTime", 123).putString("LastSubscriberId", "x").commit();

        // Restoring defaults deletes the history, zeroes LastResetTime and blanks
        // LastSubscriberId. It also replaces the trust list with /system/bpm/bpm.xml instead of
        // merging, and turns the limit back on.
        phone.sendSystemBroadcast(new Intent("android.intent.action.RESTORE_DEFAULT_SETTINGS"));
        TestSupport.idle();

        assertFalse(new File("/data/data_bpm/netStats_history").exists());
        assertEquals(0, settings.getLong("LastResetTime", -1));
        assertEquals("", settings.getString("LastSubscriberId", null));
        assertTrue(TestSupport.read(TestSupport.BPM).contains("com.system.default"));
        assertFalse(TestSupport.read(TestSupport.BPM).contains("com.example.a"));
        assertTrue(TestSupport.read(TestSupport.STS).contains("\"true\""));
    }
}
