/*
 * Stand-in for the phone system's ColorOSTelephonyManager: answers per SIM slot from
 * Android's TelephonyManager and SubscriptionManager.
 */
package android.telephony;

import android.content.Context;

public class ColorOSTelephonyManager {
    private final Context context;

    private ColorOSTelephonyManager(Context context) {
        this.context = context;
    }

    public static ColorOSTelephonyManager getDefault(Context context) {
        return new ColorOSTelephonyManager(context);
    }

    /** The subscriber id of the SIM in the slot; slot 0 falls back to the default SIM. */
    public String getSubscriberIdGemini(int slot) {
        TelephonyManager telephony = context.getSystemService(TelephonyManager.class);
        SubscriptionInfo info = context.getSystemService(SubscriptionManager.class)
                .getActiveSubscriptionInfoForSimSlotIndex(slot);
        if (info != null) {
            return telephony.createForSubscriptionId(info.getSubscriptionId()).getSubscriberId();
        }
        return slot == 0 ? telephony.getSubscriberId() : null;
    }

    public int colorGetSimIndicatorState(int slot) {
        return context.getSystemService(TelephonyManager.class).getSimState(slot);
    }
}
