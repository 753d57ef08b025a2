package com.heytap.statistics;

import android.content.Context;
import android.util.Log;

import com.heytap.statistics.event.CustomEvent;

/**
 * Stand-in for the vendor's first statistics SDK (com.heytap.statistics.NearMeStatistics): its
 * service counts as present and switched on; each event handed to it is logged, nothing is
 * stored or uploaded.
 */
public final class NearMeStatistics {
    private NearMeStatistics() {
    }

    public static boolean isSwitchOn(Context context) {
        return true;
    }

    public static void onBaseEvent(Context context, int appId, CustomEvent event) {
        Log.d("NearMeStatistics", "onBaseEvent " + appId + " " + event);
    }
}
