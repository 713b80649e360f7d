/*
 * Stand-in for the phone system's android.provider.oppo.Telephony: the inserted SIMs,
 * read from Android's SubscriptionManager.
 */
package android.provider.oppo;

import android.content.Context;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;

import java.util.ArrayList;
import java.util.List;

public final class Telephony {
    public static class SIMInfo {
        public int mSlot;
        public long mSimId;

        public static List<SIMInfo> getInsertedSIMList(Context context) {
            List<SIMInfo> sims = new ArrayList<>();
            List<SubscriptionInfo> infos = context.getSystemService(SubscriptionManager.class)
                    .getActiveSubscriptionInfoList();
            if (infos != null) {
                for (SubscriptionInfo info : infos) {
                    SIMInfo sim = new SIMInfo();
                    sim.mSlot = info.getSimSlotIndex();
                    sim.mSimId = info.getSubscriptionId();
                    sims.add(sim);
                }
            }
            return sims;
        }
    }
}
