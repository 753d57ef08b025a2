/*
 * Checks the first-aid card screen EldeTorDisplayActivity for a card saved through EldeTorPrefs.
 * It is reached from the main settings entry, and the test verifies the formatted fields, hidden
 * empty rows and the name mask. The start_type extra decides the lock-screen behaviour: an
 * emergency entry shows over the lock screen while viewing is allowed, and otherwise finishes if
 * the phone stays locked. The settings entry is exempt from that rule. Each open goes through the
 * helper that sets the activity up and settles the screen. The keyguard state is changed through
 * its shadow at each step.
 */
package com.oplus.sos.eldetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.preference.PreferenceFragmentCompat;

import com.oplus.sos.R;
import com.oplus.sos.eldetor.data.EldeTorBean;
import com.oplus.sos.eldetor.uitl.EldeTorPrefs;
import com.oplus.sos.host.HostKeyStore;
import com.oplus.sos.host.Screens;
import com.oplus.sos.ui.SOSHelperSettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.firstaid.FirstAidInfoBinding;

@RunWith(RobolectricTestRunner.class)
public class EldeTorDisplayActivityTest {
    private Application app;

    @Before
    public void setUp() {
        HostKeyStore.install();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * The data binding is attached to the first child of the content view, which is the inflated
     * layout's root.
     */
    private static FirstAidInfoBinding binding(EldeTorDisplayActivity card) {
        ViewGroup content = card.findViewById(android.R.id.content);
        return DataBindingUtil.getBinding(content.getChildAt(0));
    }

    /** The texts the screen shows, in order. */
    private static List<String> shownTexts(View view) {
        List<String> texts = new ArrayList<>();
        if (!view.isShown()) {
            return texts;
        }
        // Any TextView subclass, a Button among them, is counted as text; other leaf views add
        // nothing.
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(shownTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    private EldeTorDisplayActivity open(Intent intent) {
        // setup runs the activity through create, start and resume, and settle then runs the
        // posted work so the views are filled in.
        EldeTorDisplayActivity card = Robolectric.buildActivity(EldeTorDisplayActivity.class, intent).setup().get();
        Screens.settle();
        return card;
    }

    private Intent emergencyEntry(String startType) {
        // The package limits the implicit intent to this app; start_type tells the card which
        // emergency entry opened it.
        return new Intent("oplus.intent.action.FIRST_AID_INFORMATION_DISPLAY")
                .setPackage(app.getPackageName()).putExtra("start_type", startType);
    }

    @Test
    public void theCardShowsTheSavedValuesMasksTheNameAndKeepsToTheLockScreenRule() {
        EldeTorBean saved = new EldeTorBean();
        saved.setName("Alex Chen");
        saved.setSex("female");
        saved.setBirthDate("19900101");
        saved.setBloodType("A+");
        saved.setHeight("170");
        saved.setAllergies("Penicillin");
        new EldeTorPrefs(app).saveEldeTor(saved);

        // The main screen's "Medical information" entry opens the card.
        SOSHelperSettingActivity main = Robolectric.buildActivity(SOSHelperSettingActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        ((PreferenceFragmentCompat) main.getSupportFragmentManager().findFragmentByTag("sos-main-fragment"))
                .findPreference("pref_key_first_aid_information").performClick();
        // The pref click starts the card through startActivity, and the shadow hands back that
        // intent to open it.
        EldeTorDisplayActivity card = open(shadowOf(main).getNextStartedActivity());

        // The birth date is 1 January, so the birthday has always passed and a plain year
        // difference is the exact age on any day.
        int age = Calendar.getInstance().get(Calendar.YEAR) - 1990;
        FirstAidInfoBinding shown = binding(card);
        assertEquals("Alex Chen", shown.titleText.getText().toString());
        assertTrue(shownTexts(shown.getRoot()).contains("Female, " + age + " years old"));
        // The stored "A+" is shown as blood group and Rh factor, "A Rh+".
        assertEquals("A Rh+", shown.bloodTypeText.getText().toString());
        assertEquals("170 cm", shown.heightText.getText().toString());
        // Weight was never set and is shown as "-", while an empty medication field hides its
        // whole row.
        assertEquals("-", shown.weightText.getText().toString());
        assertEquals("Penicillin", shown.allergiesText.getText().toString());
        assertTrue(shown.allergiesLayout.isShown());
        assertFalse("an empty field has no row", shown.medicationLayout.isShown());
        assertFalse("the add prompt is gone once a card exists", card.findViewById(R.id.edit_text).isShown());

        // The eye masks the name and shows it again.
        ImageView eye = card.findViewById(R.id.poster_switch);
        eye.performClick();
        Screens.settle();
        // Masking replaces the name with "***" and switches the eye's description to "Show name"
        // for the next tap.
        assertEquals("***", shown.titleText.getText().toString());
        assertEquals("Show name", eye.getContentDescription().toString());
        eye.performClick();
        Screens.settle();
        assertEquals("Alex Chen", shown.titleText.getText().toString());

        // From an emergency dial on a locked phone the card shows over the lock screen while the
        // user allows it.
        KeyguardManager keyguard = app.getSystemService(KeyguardManager.class);
        shadowOf(keyguard).setKeyguardLocked(true);
        EldeTorDisplayActivity locked = open(emergencyEntry("from_emergency_dial"));
        // The emergency dial entry with viewing allowed sets the activity to show over the lock
        // screen.
        assertTrue(shadowOf(locked).getShowWhenLocked());
        assertFalse(locked.isFinishing());

        // Once viewing on the lock screen is switched off, an SOS call's card asks to unlock and
        // closes when the user backs out of the unlock.
        new EldeTorPrefs(app).setAllowUnlockViewSwitch(false);
        EldeTorDisplayActivity refused = open(emergencyEntry("from_sos_emergency_call"));
        // With viewing off, the card does not show over the lock screen and waits for the unlock.
        assertFalse(shadowOf(refused).getShowWhenLocked());
        assertFalse(refused.isFinishing());
        // Reporting the keyguard as still locked after the unlock request makes the card finish.
        shadowOf(keyguard).setKeyguardLocked(true);
        assertTrue(refused.isFinishing());

        // Unlocking instead keeps the card open.
        EldeTorDisplayActivity unlocked = open(emergencyEntry("from_emergency_dial"));
        // Unlocking keeps the card open with the real name, even though lock-screen viewing is
        // still off.
        shadowOf(keyguard).setKeyguardLocked(false);
        assertFalse(unlocked.isFinishing());
        assertEquals("Alex Chen", binding(unlocked).titleText.getText().toString());

        // Opened from the settings the rule does not apply.
        shadowOf(keyguard).setKeyguardLocked(true);
        // An explicit intent without start_type is the settings entry, and it stays open while
        // locked even with viewing off.
        EldeTorDisplayActivity fromSettings = open(new Intent(app, EldeTorDisplayActivity.class));
        shadowOf(keyguard).setKeyguardLocked(true);
        assertFalse(fromSettings.isFinishing());

        // A birth date in the future (from a phone with a wrong clock) gives no age.
        saved.setBirthDate((Calendar.getInstance().get(Calendar.YEAR) + 1) + "0101");
        new EldeTorPrefs(app).saveEldeTor(saved);
        EldeTorDisplayActivity future = open(new Intent(app, EldeTorDisplayActivity.class));
        assertTrue(shownTexts(binding(future).getRoot()).contains("Female"));
    }
}
