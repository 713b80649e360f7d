/*
 * The stand-in phone: what the phone's system gives this app, under Robolectric. It grants the
 * app's permissions, puts a SIM in, makes /data/data_bpm, registers the network statistics service
 * and the ROM-update provider, and installs apps.
 */
package phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.telephony.TelephonyManager;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

public final class StandInPhone {
    public static final String DATA_FILE = "stubs/host/phone.txt";

    public final Application app = RuntimeEnvironment.getApplication();
    public final NetworkStatsStandIn netStats = NetworkStatsStandIn.register();
    public final RomUpdateProvider romUpdate = RomUpdateProvider.register();

    /** The phone with its SIM and no user apps. */
    public StandInPhone(String subscriberId) {
        shadowOf(app).grantPermissions("android.permission.CONNECTIVITY_INTERNAL",
                "android.permission.READ_PHONE_STATE");
        shadowOf(app.getSystemService(TelephonyManager.class)).setSubscriberId(subscriberId);
        new File("/data/data_bpm").mkdirs();
    }

    /** The phone with the SIM, apps and mobile byte counts of the data file. */
    public static StandInPhone fromDataFile() throws IOException {
        StandInPhone phone = null;
        for (String line : Files.readAllLines(Paths.get(DATA_FILE))) {
            String[] words = line.trim().split("\\s+");
            if (words[0].equals("subscriber")) {
                phone = new StandInPhone(words[1]);
            } else if (words[0].equals("app")) {
                phone.installApp(words[1], words[2], Integer.parseInt(words[3]),
                        Long.parseLong(words[4]), Long.parseLong(words[5]));
            } else if (words[0].equals("limit")) {
                writeList("/data/data_bpm/bpm_sts.xml", words[1]);
            } else if (words[0].equals("trusted")) {
                writeList("/data/data_bpm/bpm.xml", Arrays.copyOfRange(words, 1, words.length));
            }
        }
        return phone;
    }

    /** Writes a list file of /data/data_bpm as the phone keeps it: gs with a p att entry per value. */
    public static void writeList(String path, String... values) throws IOException {
        StringBuilder xml = new StringBuilder("<?xml version='1.0' encoding='utf-8' standalone='yes' ?><gs>");
        for (String value : values) {
            xml.append("<p att=\"").append(value).append("\" />");
        }
        File file = new File(path);
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), xml.append("</gs>").toString());
    }

    /**
     * Delivers a broadcast as the system does. Robolectric registers the manifest's receivers by
     * their actions alone, so a broadcast with data (package:...) reaches the manifest receivers
     * whose filters match it here, and the receivers registered at run time through sendBroadcast.
     */
    public void sendSystemBroadcast(Intent intent) throws ReflectiveOperationException {
        if (intent.getData() != null) {
            for (ResolveInfo info : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
                Class<?> receiver = Class.forName(info.activityInfo.name);
                ((BroadcastReceiver) receiver.getConstructor().newInstance()).onReceive(app, intent);
            }
        }
        app.sendBroadcast(intent);
    }

    /** Removes an app and tells the receivers, as the system does. */
    public void uninstallApp(String packageName) throws ReflectiveOperationException, NameNotFoundException {
        int uid = app.getPackageManager().getPackageInfo(packageName, 0).applicationInfo.uid;
        shadowOf(app.getPackageManager()).deletePackage(packageName);
        sendSystemBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + packageName))
                .putExtra(Intent.EXTRA_UID, uid));
    }

    /** Installs a user app that has used these mobile bytes in the background and the foreground. */
    public ApplicationInfo installApp(String packageName, String label, int uid, long backgroundBytes,
            long foregroundBytes) {
        netStats.addBytes(uid, 0, backgroundBytes);
        netStats.addBytes(uid, 1, foregroundBytes);
        return installApp(packageName, label, uid, false);
    }

    public ApplicationInfo installApp(String packageName, String label, int uid, boolean system) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.uid = uid;
        info.applicationInfo.enabled = true;
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(app.getPackageManager()).installPackage(info);
        // the app's icon: a square of its own colour
        Bitmap icon = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        icon.eraseColor(Color.HSVToColor(new float[] {uid * 67 % 360, 0.6f, 0.8f}));
        shadowOf(app.getPackageManager()).setApplicationIcon(packageName, new BitmapDrawable(app.getResources(), icon));
        return info.applicationInfo;
    }
}
