package com.oppo.purebackground;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/** Files of /data/data_bpm, installed apps and waiting for the app's threads. */
final class TestSupport {
    static final String BPM = "/data/data_bpm/bpm.xml";
    static final String STS = "/data/data_bpm/bpm_sts.xml";
    static final String PKG = "/data/data_bpm/pkg.xml";

    private TestSupport() {
    }

    /** An empty /data/data_bpm, as the phone has it. */
    static void freshBpmDir() {
        cleanBpmDir();
        new File("/data/data_bpm").mkdirs();
    }

    static void cleanBpmDir() {
        for (String dir : new String[] {"/data/data_bpm", "/system/bpm"}) {
            File[] files = new File(dir).listFiles();
            if (files != null) {
                for (File file : files) {
                    file.delete();
                }
            }
            new File(dir).delete();
        }
    }

    /** Writes a list file in the app's format: gs with one p att entry per value. */
    static void writeList(String path, String... values) {
        StringBuilder xml = new StringBuilder("<?xml version='1.0' encoding='utf-8' standalone='yes' ?><gs>");
        for (String value : values) {
            xml.append("<p att=\"").append(value).append("\" />");
        }
        write(path, xml.append("</gs>").toString());
    }

    static void write(String path, String text) {
        try {
            File file = new File(path);
            file.getParentFile().mkdirs();
            Files.writeString(file.toPath(), text);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    static String read(String path) {
        try {
            return Files.readString(new File(path).toPath());
        } catch (IOException e) {
            return null;
        }
    }

    static ApplicationInfo installApp(String packageName, String label, int uid, boolean system) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.name = label;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.uid = uid;
        info.applicationInfo.enabled = true;
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        return info.applicationInfo;
    }

    /** Runs the main looper until the condition holds, letting the app's own threads work. */
    static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
