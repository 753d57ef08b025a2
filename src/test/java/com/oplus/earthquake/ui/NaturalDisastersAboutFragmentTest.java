/*
 * Drives the earthquake warning's about screen under Robolectric. It starts from a user who has
 * agreed to the statement, turned the warning on and registered for pushes. It opens the about
 * activity with click_type 5 and checks the four entries the preference list shows, in order. It
 * taps two of them to confirm which page each starts. It then withdraws consent through the
 * confirmation dialog and checks that the agreement, the warning switch and the withdraw entry all
 * end up off.
 */
package com.oplus.earthquake.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.oplus.earthquake.data.PushAppAdapter;
import com.oplus.sos.host.HostKeyStore;
import com.oplus.sos.host.HostPhone;
import com.oplus.sos.host.Screens;
import com.oplus.sos.ui.about.FunctionAboutActivity;
import com.oplus.sos.utils.LicensePolicy;

import app.push.PushUtils;
import earthquake.warning.EarthquakeSettingPref;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class NaturalDisastersAboutFragmentTest {

    @Before
    public void setUp() {
        HostKeyStore.install();
    }

    @Test
    public void theAboutPageOpensItsPagesAndWithdrawingConsentTurnsTheWarningOff() {
        // A user who agreed to the statement and turned the warning on.
        LicensePolicy.INSTANCE.agreeEarthquakeWarningDefault();
        new EarthquakeSettingPref().setWarningEnabled(true);
        PushUtils.initPush(RuntimeEnvironment.getApplication());
        // The registration runs with the push adapter singleton; the phone is settled before
        // isRegistered is read, so the work this starts has its chance to finish.
        PushUtils.registerWithTimeout(PushAppAdapter.getInstance());
        HostPhone.settle();
        assertTrue(PushUtils.isRegistered());

        Activity about = Screens.open(new Intent(RuntimeEnvironment.getApplication(), FunctionAboutActivity.class).putExtra("click_type", 5));
        // The first fragment held by the activity's manager is taken as the preference list; any
        // other fragment in that first place would make this cast throw.
        PreferenceFragmentCompat list = (PreferenceFragmentCompat) ((FragmentActivity) about).getSupportFragmentManager()
                .getFragments().get(0);
        assertEquals(Arrays.asList("Where the warning works", "Earthquake Warning Disclaimer", "Earthquake Warning Privacy Notice",
                "Withdraw consent to personal information processing"), Screens.titles(list.getPreferenceScreen()));
        Screens.tap(list.findPreference("pref_key_about_application_area"));
        // getNextStartedActivity removes the intent it returns, so the check after the next tap
        // sees only what that tap started.
        Intent page = shadowOf(about).getNextStartedActivity();
        assertEquals(SOSHelperShowInfoActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("page_application_area", page.getStringExtra("key_page"));
        Screens.tap(list.findPreference("pref_key_about_sos_policy"));
        assertEquals(NatureDisasterStatementActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());

        Preference withdraw = list.findPreference("pref_key_withdrawal_consent_personal_info");
        // The entry is enabled while consent is held, and the last assertion expects the
        // withdrawal to disable it.
        assertTrue(withdraw.isEnabled());
        Screens.tap(withdraw);
        // The withdrawal is applied only when Agree is tapped in the dialog; the three checks
        // below read the state it leaves.
        Screens.tap(Screens.dialog(), "Agree");
        assertFalse(LicensePolicy.INSTANCE.hasEarthquakeWarningStatement());
        assertFalse(new EarthquakeSettingPref().isEarthquakeWarningOn());
        assertFalse(withdraw.isEnabled());
    }
}
