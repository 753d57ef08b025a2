package com.oplus.evolution;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the vendor satellite SDK's connector (com.oplus.evolution.EvolutionConnector): it
 * connects the app to the device's satellite modem service on the given looper. The connect fails
 * on a device without that service (no {@link SatelliteProxy#service()}).
 */
public class EvolutionConnector {
    /** What the connector reports to the app. */
    public interface ISatelliteConnectCallback {
        default void onSatelliteConnectFail() {
        }

        default void onSatelliteConnected(SatelliteProxy proxy) {
        }

        default void onSatelliteDisConnected() {
        }
    }

    private final Handler handler;

    public EvolutionConnector(Context context, Looper looper) {
        handler = new Handler(looper);
    }

    public void connect(ISatelliteConnectCallback callback) {
        handler.post(() -> {
            SatelliteProxy modem = SatelliteProxy.service();
            if (modem == null) {
                callback.onSatelliteConnectFail();
            } else {
                callback.onSatelliteConnected(modem);
            }
        });
    }
}
