/*
 * Stand-in for the phone system's MSimTelephonyManager: multi-SIM is on when Android's
 * TelephonyManager reports more than one active modem.
 */
package android.telephony;

import android.app.ActivityThread;

public class MSimTelephonyManager {
    private static final MSimTelephonyManager DEFAULT = new MSimTelephonyManager();

    public static MSimTelephonyManager getDefault() {
        return DEFAULT;
    }

    public boolean isMultiSimEnabled() {
        return ActivityThread.currentApplication().getSystemService(TelephonyManager.class)
                .getActiveModemCount() > 1;
    }
}
