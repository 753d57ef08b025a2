package com.oplus.statistics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the vendor's statistics SDK (com.oplus.statistics): it logs each event handed to
 * it; nothing is stored or uploaded.
 */
public final class OplusTrack {
    private static final String TAG = "OplusTrack";

    private OplusTrack() {
    }

    public static void init(Context context) {
        Log.d(TAG, "init " + context.getPackageName());
    }

    public static boolean onCommon(Context context, String logTag, String eventId, Map<String, String> map) {
        Log.d(TAG, "onCommon " + logTag + " " + eventId + " " + map);
        return true;
    }

    public static boolean onCommon(Context context, String appId, String logTag, String eventId, Map<String, String> map) {
        Log.d(TAG, "onCommon " + appId + " " + logTag + " " + eventId + " " + map);
        return true;
    }
}
