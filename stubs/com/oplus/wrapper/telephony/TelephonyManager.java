package com.oplus.wrapper.telephony;

/**
 * Stand-in for the vendor addon wrapper of TelephonyManager: mobile data state goes to the
 * platform telephony manager it wraps.
 */
public class TelephonyManager {
    private final android.telephony.TelephonyManager telephonyManager;

    public TelephonyManager(android.telephony.TelephonyManager telephonyManager) {
        this.telephonyManager = telephonyManager;
    }

    public boolean getDataEnabled() {
        return telephonyManager.isDataEnabled();
    }

    public void setDataEnabled(int subId, boolean enable) {
        telephonyManager.createForSubscriptionId(subId).setDataEnabled(enable);
    }
}
