/*
 * Reads a boolean Android system property by reflection on android.os.SystemProperties, loaded
 * through the caller's class loader. getBoolean checks its arguments and passes the key and
 * default to invokeBooleanMethod, which returns false on any failure.
 */
package aldator.log;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Method;

class SystemPropertiesReader {
    private static final String CLASS_NAME = "android.os.SystemProperties";
    /**
     * The primitive boolean class is needed for getDeclaredMethod to match getBoolean(String,
     * boolean); Boolean.class would not match.
     */
    private static final Class<Boolean> BOOLEAN_CLASS = Boolean.TYPE;

    public static Boolean getBoolean(Context context, String key, boolean def) throws IllegalArgumentException {
        if (context == null || TextUtils.isEmpty(key)) {
            Log.e("CloudSysPropertiesUtil", "getBoolean failed. param exception. return default = " + false);
            // Returns FALSE here, not def.
            return Boolean.FALSE;
        } else {
            return Boolean.valueOf(invokeBooleanMethod(context, CLASS_NAME, "getBoolean", new Class <?> [] {
                        String.class,
                        BOOLEAN_CLASS
                    }, new Object[] {
                        key, Boolean.valueOf(def)
                    }));
        }
    }


    public static boolean invokeBooleanMethod(Context context, String className, String methodName, Class[] paramTypes, Object[] params) {
        if (context != null && !TextUtils.isEmpty(className) && !TextUtils.isEmpty(methodName)) {
            ClassLoader classLoader = context.getClassLoader();
            try {
                // The class is looked up by name through the context's class loader.
                Class <?> cls = classLoader.loadClass(className);
                Method method = cls.getDeclaredMethod(methodName, paramTypes);
                method.setAccessible(true);
                // cls is passed as the receiver, which a static method ignores; a null result
                // fails the unboxing and is caught below.
                return ((Boolean)method.invoke(cls, params)).booleanValue();
            } catch (Exception exc) {
                exc.printStackTrace();
                Log.e("CloudSysPropertiesUtil", "getBooleanInvokeMethod");
            }
        } else {
            Log.e("CloudSysPropertiesUtil", "getBooleanInvokeMethod failed. param exception. return default = " + false);
        }
        return false;
    }
}
