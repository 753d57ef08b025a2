package appcontext;

import android.content.Context;
import android.os.SystemProperties;
import android.text.TextUtils;

import com.heytap.aldator.libcommon.config.CloudConfig;
import com.heytap.aldator.libcommon.netrequest.bean.CloudServerConfig;

import java.util.Locale;

/**
 * Stand-in for the sync SDK's process-wide context holder: the app context and the SDK
 * configuration given at init, the configuration the server sent, the push token and the device's
 * region (the region-mark property, else the locale's country).
 */
public final class ContextProvider {
    private static volatile Context context;
    private static volatile CloudConfig config;
    private static volatile CloudServerConfig serverConfig;
    private static volatile String pushToken;

    private ContextProvider() {
    }

    public static void setAppContext(Context appContext, CloudConfig cloudConfig) {
        context = appContext.getApplicationContext();
        config = cloudConfig;
    }

    public static Context getContext() {
        return context;
    }

    public static CloudConfig getConfig() {
        return config;
    }

    public static String getAppId() {
        return config == null ? null : config.getAppId();
    }

    public static CloudServerConfig getServerConfig() {
        return serverConfig;
    }

    public static void setServerConfig(CloudServerConfig config) {
        serverConfig = config;
    }

    public static String getPushToken() {
        return pushToken;
    }

    public static void setPushToken(String token) {
        pushToken = token;
    }

    /** The device's region mark, upper case. */
    public static String getRegion() {
        String mark = SystemProperties.get("ro.oplus.regionmark", "");
        if (TextUtils.isEmpty(mark)) {
            mark = Locale.getDefault().getCountry();
        }
        return mark.toUpperCase(Locale.ROOT);
    }
}
