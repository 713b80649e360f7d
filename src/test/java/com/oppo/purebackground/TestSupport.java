package com.oppo.purebackground;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import phone.StandInPhone;

/** The files of /data/data_bpm and waiting for the app's threads. */
final class TestSupport {
    static final String BPM = "/data/data_bpm/bpm.xml";
    static final String STS = "/data/data_bpm/bpm_sts.xml";
    static final String PKG = "/data/data_bpm/pkg.xml";
    static final String SUBSCRIBER = "460001234567890";

    private TestSupport() {
    }

    /** A clean phone with Mail, Maps and Chat, which used mobile data; the limit on and Maps trusted. */
    static StandInPhone trafficPhone() throws IOException {
        cleanBpmDirs();
        StandInPhone phone = new StandInPhone(SUBSCRIBER);
        phone.installApp("com.example.mail", "Mail", 10101, 5242880, 100);
        phone.installApp("com.example.maps", "Maps", 10102, 3145728, 100);
        phone.installApp("com.example.chat", "Chat", 10103, 1536, 100);
        StandInPhone.writeList(STS, "true");
        StandInPhone.writeList(BPM, "com.example.maps");
        return phone;
    }

    /** Removes /data/data_bpm and /system/bpm with their files. */
    static void cleanBpmDirs() {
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

    static String read(String path) {
        try {
            return Files.readString(new File(path).toPath());
        } catch (IOException e) {
            return "";
        }
    }

    /** Runs what the main looper has due. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, letting the app's own threads work. */
    static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        idle();
    }
}
