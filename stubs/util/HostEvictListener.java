package util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the sync SDK's network watcher: the current network kind (0 none, 1 Wi-Fi, 2
 * mobile, 3 other) and callbacks told when a network comes up.
 */
public final class HostEvictListener {
    private static final CopyOnWriteArrayList<EvictCallback> CALLBACKS = new CopyOnWriteArrayList<>();
    private static boolean registered;

    private HostEvictListener() {
    }

    public interface EvictCallback {
        void onNetConnected();

        void onNetChange(int netType);
    }

    public static void register(EvictCallback callback) {
        CALLBACKS.addIfAbsent(callback);
    }

    /** Starts watching the network for the callbacks. */
    public static synchronized void register(Context context) {
        if (registered || context == null) {
            return;
        }
        ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
        if (cm == null) {
            return;
        }
        registered = true;
        cm.registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                int type = getNetworkState(context);
                for (EvictCallback callback : CALLBACKS) {
                    callback.onNetConnected();
                    callback.onNetChange(type);
                }
            }
        });
    }

    public static int getNetworkState(Context context) {
        ConnectivityManager cm = context == null ? null : context.getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = cm == null ? null : cm.getNetworkCapabilities(cm.getActiveNetwork());
        if (caps == null) {
            return 0;
        }
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            return 1;
        }
        return caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ? 2 : 3;
    }
}
