/*
 * Stand-in for the phone's network statistics service ("netstats"): it holds mobile byte counts
 * per uid and set (0 background, 1 foreground), each stamped with the time it was added, and
 * answers openSession()'s history queries from them. Robolectric's ServiceManager hands it out.
 */
package phone;

import android.content.Context;
import android.net.INetworkStatsService;
import android.net.INetworkStatsSession;
import android.net.NetworkStatsHistory;
import android.net.NetworkTemplate;
import android.os.IBinder;
import android.os.IInterface;

import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

public final class NetworkStatsStandIn implements IInterface {
    private static final long BUCKET = 3600 * 1000L;

    /** One count: uid, set, time and bytes. */
    private static final class Sample {
        final int uid;
        final int set;
        final long time;
        final long bytes;

        Sample(int uid, int set, long time, long bytes) {
            this.uid = uid;
            this.set = set;
            this.time = time;
            this.bytes = bytes;
        }
    }

    private final List<Sample> samples = new ArrayList<>();

    /** Registers a new, empty service under Context.NETWORK_STATS_SERVICE. */
    public static NetworkStatsStandIn register() {
        NetworkStatsStandIn service = new NetworkStatsStandIn();
        ShadowServiceManager.addBinderService(Context.NETWORK_STATS_SERVICE, INetworkStatsService.class,
                ReflectionHelpers.createDelegatingProxy(INetworkStatsService.class, service));
        return service;
    }

    /** Adds bytes that the uid sent or received now, in the background (set 0) or foreground (set 1). */
    public synchronized void addBytes(int uid, int set, long bytes) {
        samples.add(new Sample(uid, set, System.currentTimeMillis() - 1, bytes));
    }

    @Override
    public IBinder asBinder() {
        return null;
    }

    public void forceUpdate() {
    }

    public INetworkStatsSession openSession() {
        return ReflectionHelpers.createDelegatingProxy(INetworkStatsSession.class, new Session());
    }

    private synchronized NetworkStatsHistory history(int uid, int set) {
        NetworkStatsHistory history = new NetworkStatsHistory(BUCKET);
        for (Sample sample : samples) {
            if ((uid == -1 || sample.uid == uid) && (set == -1 || sample.set == set)) {
                history.recordData(sample.time, sample.time + 1, sample.bytes, 0L);
            }
        }
        return history;
    }

    /** The session's queries; the template is the one SIM's and is not checked. */
    public final class Session {
        public NetworkStatsHistory getHistoryForNetwork(NetworkTemplate template, int fields) {
            return history(-1, -1);
        }

        public NetworkStatsHistory getHistoryForUid(NetworkTemplate template, int uid, int set, int tag, int fields) {
            return history(uid, set);
        }

        public void close() {
        }
    }
}
