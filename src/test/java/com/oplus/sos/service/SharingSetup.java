package com.oplus.sos.service;

import com.oplus.sos.SOSHelperApp;
import com.oplus.sos.host.HostKeyStore;
import com.oplus.sos.host.HostPhone;
import com.oplus.sos.host.HostServices;
import com.oplus.sos.host.HostSmsManager;
import com.oplus.sos.utils.EmergencyCallSettings;
import com.oplus.sos.utils.MyContactPrefs;

/**
 * What the location-sharing tests start from: a new user who saved two emergency contacts and
 * turned on emergency messages, on a phone with location and data on.
 */
public final class SharingSetup {
    public static final String FIRST = "13800138000";
    public static final String SECOND = "13900139000";

    private SharingSetup() {
    }

    public static void newUserWithTwoContacts() {
        HostKeyStore.install();
        HostPhone.setUp();
        HostSmsManager.clear();
        MyContactPrefs contacts = new MyContactPrefs(HostPhone.app());
        contacts.addContact(contacts.getContact(FIRST));
        contacts.addContact(contacts.getContact(SECOND));
        EmergencyCallSettings.getInstance().setSetting("pref_key_sos_send_message", true);
    }

    /** The hand-off from the emergency call: SOSHelperApp starts the sharing service. */
    public static SOSHelperService startEmergency() {
        SOSHelperApp.getInstance().startEmergencyIfEnabled(HostPhone.app(), true, Integer.MAX_VALUE);
        HostPhone.settle();
        return HostServices.running(SOSHelperService.class);
    }

    /** A fix arrives and the first texts go out to both contacts. */
    public static boolean firstTextsSent(double latitude, double longitude) {
        HostPhone.fix(latitude, longitude);
        return HostPhone.waitFor(() -> HostSmsManager.sent().size() >= 2, 10000);
    }
}
