package pushclient;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.UUID;

import pushcallback.PushActionCallback;
import pushmode.DataMessage;

/**
 * Stand-in for the push platform's client. There is no push server here: register gives the app
 * a registration id made on the device (one per app key, kept for the process) and answers on the
 * main thread as the platform would; an app key or secret that is empty fails with code -1. The
 * events the app reports go nowhere. Messages reach the app through its own handler
 * (push.PushAgent.dispatchMessage), as the platform's message service would deliver them.
 */
public final class PushApi {
    private static final String TAG = "PushApi";
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private static boolean debug;
    private static String registeredKey;
    private static String registrationId;
    private static Context lastContext;
    private static String lastAppKey;
    private static String lastAppSecret;
    private static PushActionCallback lastCallback;

    private PushApi() {
    }

    public static void init(Context context, boolean isDebug) {
        debug = isDebug;
        lastContext = context;
    }

    public static synchronized void register(Context context, String appKey, String appSecret,
            PushActionCallback callback) {
        lastContext = context;
        lastAppKey = appKey;
        lastAppSecret = appSecret;
        lastCallback = callback;
        final int code;
        final String message;
        if (appKey == null || appKey.isEmpty() || appSecret == null || appSecret.isEmpty()) {
            code = -1;
            message = "app key or secret missing";
        } else {
            if (!appKey.equals(registeredKey) || registrationId == null) {
                registeredKey = appKey;
                registrationId = UUID.randomUUID().toString().replace("-", "");
            }
            code = 0;
            message = registrationId;
        }
        if (debug) {
            Log.d(TAG, "register result " + code);
        }
        if (callback != null) {
            MAIN.post(() -> callback.onRegisterResult(code, message));
        }
    }

    /** Registers again with the arguments of the last register call. */
    public static void retry() {
        register(lastContext, lastAppKey, lastAppSecret, lastCallback);
    }

    public static synchronized void unregister(Context context, String appKey, String appSecret,
            Object extra, PushActionCallback callback) {
        registrationId = null;
        registeredKey = null;
        if (callback != null) {
            MAIN.post(() -> callback.onUnRegister(0));
        }
    }

    public static void reportEvent(Context context, String eventId, DataMessage message) {
    }
}
