package android.telephony;

import android.annotation.SuppressLint;
import android.content.Context;

/**
 * Stand-in for the vendor framework's telephony extension. It answers from the platform's
 * TelephonyManager and SubscriptionManager: the device has no soft (virtual) SIM, a slot's
 * subscription is active when the platform lists an active subscription in that slot, and dual
 * LTE is supported when the modem serves two SIMs.
 */
public class OplusOSTelephonyManager {
    private final Context context;

    private OplusOSTelephonyManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static OplusOSTelephonyManager getDefault(Context context) {
        return new OplusOSTelephonyManager(context);
    }

    /** The slot of the soft SIM, or -1 when the device has none. */
    public int oplusGetSoftSimCardSlotId() {
        return -1;
    }

    @SuppressLint("MissingPermission")
    public boolean oplusIsQcomSubActive(int slotIndex) {
        SubscriptionManager manager = context.getSystemService(SubscriptionManager.class);
        if (manager == null) {
            return false;
        }
        try {
            return manager.getActiveSubscriptionInfoForSimSlotIndex(slotIndex) != null;
        } catch (SecurityException e) {
            return false;
        }
    }

    public boolean isDualLteSupportedByPlatform() {
        TelephonyManager manager = context.getSystemService(TelephonyManager.class);
        return manager != null && manager.getActiveModemCount() >= 2;
    }
}
