package deviceid;

import android.content.Context;

import com.heytap.openid.sdk.HeytapIDSDK;

/** Stand-in for the sync SDK's device-id helper: the open ids of the device, empty where the open-id service gives none. */
public final class DeviceIdHelper {
    private DeviceIdHelper() {
    }

    public static String getGuid(Context context) {
        return "";
    }

    public static String getOuid(Context context) {
        String id = HeytapIDSDK.isSupported() ? HeytapIDSDK.getOUID(context) : null;
        return id == null ? "" : id;
    }

    public static String getDuid(Context context) {
        return "";
    }
}
