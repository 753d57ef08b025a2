/*
 * Builds the HTTP client configuration by reflection. It creates a config builder by class name,
 * sets the app id and an HttpDns config built from the device region and app version, then sets an
 * environment and log level chosen from CloudConfig and calls build(context). with(context)
 * creates an instance and build() runs the whole sequence; a null result means the builder class
 * or the LEVEL_NONE constant was not found.
 */
package com.heytap.cloudkit.libcommon.netrequest;

import aldator.log.AldaTorLog;

import android.content.Context;

import com.heytap.cloudkit.libcommon.config.CloudConfig;
import com.heytap.cloudkit.libcommon.config.CloudEnv;
import com.heytap.cloudkit.libcommon.utils.CloudDeviceInfoUtil;
import com.heytap.common.LogLevel;
import com.heytap.httpdns.env.ApiEnv;
import com.heytap.httpdns.env.HttpDnsConfig;

import util.ReflectUtil;

import androidx.annotation.Keep;

import provider.ContextProvider;

@Keep
public class TapHttpControl {

    private static final String TAG = "TapHttpControl";
    private String productId = "YOUR_APP_ID";
    private final Context context;

    private TapHttpControl(Context context) {
        this.context = context;
    }

    /**
     * Uses the release env with logging off only when a config exists and its env is RELEASE; a
     * null config or any other env selects TEST with debug logging. The reflective parameter types
     * come from the argument objects' runtime classes.
     */
    private void setEnv(CloudConfig cloudConfig, Object heyConfigBuilder, Object envTest, Object envRelease, Object logLevelDebug, Object logLevelNone) {
        if (cloudConfig != null && cloudConfig.getEnv() == CloudEnv.RELEASE) {
            ReflectUtil.invokeMethod(heyConfigBuilder, "setEnv", new Class[]{envRelease.getClass()}, new Object[]{envRelease});
            ReflectUtil.invokeMethod(heyConfigBuilder, "setLogLevel",
                    new Class[]{logLevelNone.getClass()},
                    new Object[]{logLevelNone});
        } else {
            ReflectUtil.invokeMethod(heyConfigBuilder, "setEnv", new Class[]{envTest.getClass()}, new Object[]{envTest});
            ReflectUtil.invokeMethod(heyConfigBuilder, "setLogLevel",
                    new Class[]{logLevelDebug.getClass()},
                    new Object[]{logLevelDebug});
        }
    }

    @Keep
    public static TapHttpControl with(Context context) {
        return new TapHttpControl(context);
    }

    public Object build() {
        // If the class cannot be created, build returns null before any other step runs.
        Object heyConfigBuilder = ReflectUtil.newInstance("com.heytap.okhttp.extension.HeyConfig$Builder", null, null);
        if (null == heyConfigBuilder) {
            return null;
        }
        ReflectUtil.invokeMethod(heyConfigBuilder, "setAppId", new Class[]{String.class}, new String[]{productId});

        final CloudConfig cloudConfig = ContextProvider.getCloudConfig();
        try {
            String aldaTorVersion = CloudDeviceInfoUtil.getIntegrationAppVersionCode(context);
            String upperMark = CloudDeviceInfoUtil.getDeviceRegionMark(context).toUpperCase();
            final boolean isCn = CloudDeviceInfoUtil.isCN();
            // isCn is passed as both the first and fourth constructor argument; the region mark is
            // upper-cased first, e.g. cn becomes CN.
            Object httpDnsConfig = ReflectUtil.newInstance(
                    "com.heytap.httpdns.env.HttpDnsConfig",
                    new Class[]{boolean.class, String.class, String.class, boolean.class},
                    new Object[]{isCn,
                            upperMark,
                            aldaTorVersion,
                            isCn});
            ReflectUtil.invokeMethod(heyConfigBuilder, "useHttpDns", new Class[]{HttpDnsConfig.class}, new Object[]{httpDnsConfig});

            // Enum constants are matched by name so that SDK versions differing in constants still work
            Class helperApiClass = ApiEnv.class;
            Object[] helperApiClassArray = helperApiClass.getEnumConstants();

            // Constants are matched case-insensitively by toString, and a name that never matches
            // leaves its variable null.
            Object envRelease = null;
            Object envTest = null;
            for (Object obj : helperApiClassArray) {
                if (obj.toString().equalsIgnoreCase("RELEASE"))
                    envRelease = obj;
                if (obj.toString().equalsIgnoreCase("TEST"))
                    envTest = obj;
            }

            Class helperApiClass2 = LogLevel.class;
            Object[] helperApiClassArray2 = helperApiClass2.getEnumConstants();

            Object logLevelDebug = null;
            Object logLevelNone = null;
            for (Object obj : helperApiClassArray2) {
                if (obj.toString().equalsIgnoreCase("LEVEL_DEBUG"))
                    logLevelDebug = obj;
                if (obj.toString().equalsIgnoreCase("LEVEL_NONE"))
                    logLevelNone = obj;
            }

            // Only a missing LEVEL_NONE makes build return null at this point.
            if (logLevelNone == null) {
                return null;
            }
            setEnv(cloudConfig, heyConfigBuilder, envTest, envRelease, logLevelDebug, logLevelNone);
        } catch (Exception e) {
            // An exception anywhere in this block is only logged; the builder is still built with
            // whatever was set before the failure, such as the app id.
            AldaTorLog.error(TAG, "build exception:" + e + ", " + e.getMessage());
        }
        return ReflectUtil.invokeMethod(heyConfigBuilder, "build", new Class[]{Context.class}, new Object[]{context});
    }
}
