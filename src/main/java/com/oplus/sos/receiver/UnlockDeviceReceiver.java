/*
 * When the user unlocks the device while the settings report emergency mode, this restarts the
 * emergency flow through the app singleton, passing the app instance as the context.
 */
package com.oplus.sos.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.oplus.sos.SOSHelperApp;
import com.oplus.sos.utils.SosSettingsUtils;

public class UnlockDeviceReceiver extends BroadcastReceiver {
    private static final String TAG = "SOSHelperAppUnlockDeviceReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null) {
            Log.w(TAG, "onReceive context or intent is null.");
            return;
        }
        String action = intent.getAction();
        Log.d(TAG, "onReceive action=" + action);

        // Any other action, or an unlock outside emergency mode, is only logged.
        if (Intent.ACTION_USER_UNLOCKED.equals(action) && SosSettingsUtils.isInEmergencyMode(context)) {
            SOSHelperApp.getInstance().startEmergency(SOSHelperApp.getInstance(), true);
        }
    }
}
