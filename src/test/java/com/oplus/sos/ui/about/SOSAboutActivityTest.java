/*
 * Walks the about screens: the about list opens per-feature lists, their entries open statement
 * pages, and links inside statement text open further statement pages. Every tap only queues a
 * start intent, which next() takes and builds into the following screen through Screens.open, so
 * each tap is followed by exactly one next() call. The first test also withdraws the alarm
 * assistance consent and checks that the license is gone and the entry disabled. The second shows
 * that the zh-rCN qualifier picks the statement text in that language.
 */
package com.oplus.sos.ui.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceFragmentCompat;

import com.oplus.sos.R;
import com.oplus.sos.host.HostKeyStore;
import com.oplus.sos.host.Screens;
import com.oplus.sos.utils.LicensePolicy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SOSAboutActivityTest {

    @Before
    public void setUp() {
        HostKeyStore.install();
    }

    /**
     * The preference list is taken as the first fragment of the activity's support fragment
     * manager.
     */
    private static PreferenceFragmentCompat listOf(Activity activity) {
        return (PreferenceFragmentCompat) ((FragmentActivity) activity).getSupportFragmentManager().getFragments().get(0);
    }

    /** Opens the screen that the last tap on the given screen started. */
    private static Activity next(Activity from) {
        // Started intents come off a queue in order, so a second call after a single tap finds no
        // intent.
        return Screens.open(shadowOf(from).getNextStartedActivity());
    }

    private static TextView statementOf(Activity page) {
        return page.getWindow().getDecorView().findViewById(R.id.statement_content);
    }

    private static String headerOf(Activity page) {
        return ((TextView) page.getWindow().getDecorView().findViewById(R.id.statement_title)).getText().toString();
    }

    /** Taps the link of a statement page that shows the text. */
    private static void tapLink(TextView statement, String text) {
        // The statement text must be a Spanned for its links to be found.
        Spanned content = (Spanned) statement.getText();
        int start = content.toString().indexOf(text);
        // Spans are looked up over the characters where the text first appears, and exactly one
        // ClickableSpan must cover them.
        ClickableSpan[] spans = content.getSpans(start, start + text.length(), ClickableSpan.class);
        assertEquals("one link shows " + text, 1, spans.length);
        Screens.userPause();
        // The click is made between Screens.userPause and Screens.settle, and the page it starts
        // is taken afterwards with next().
        spans[0].onClick(statement);
        Screens.settle();
    }

    @Test
    public void aboutPagesOpenEachStatementAndWithdrawConsent() {
        // The alarm assistance license is agreed first, so there is a consent to withdraw later.
        LicensePolicy.INSTANCE.agreeAlarmAssistanceDefault();
        Intent entry = new Intent().setClassName(RuntimeEnvironment.getApplication(), SOSAboutActivity.class.getName())
                .putExtra("about_from", "sos");
        // Opened with an explicit component and the same about_from extra the main settings screen
        // sends.
        Activity about = Screens.open(entry);
        assertEquals("About Emergency SOS", about.getTitle().toString());
        assertEquals(Arrays.asList("Emergency alarm assistance", "Emergency messages and location sharing", "Natural disaster warnings"),
                Screens.titles(listOf(about).getPreferenceScreen()));

        Screens.tap(listOf(about).findPreference("pref_key_about_alarm_assistance"));
        Activity alarm = next(about);
        assertEquals("Emergency alarm assistance", ((AppCompatActivity) alarm).getSupportActionBar().getTitle().toString());
        PreferenceFragmentCompat alarmList = listOf(alarm);
        assertEquals(Arrays.asList("Feature description", "Personal Information Protection Policy",
                "Withdraw consent to personal information processing"), Screens.titles(alarmList.getPreferenceScreen()));

        // From here the chain runs list, description page, policy page, then two pages linked from
        // that same policy page.
        Screens.tap(alarmList.findPreference("pref_key_function_description"));
        Activity description = next(alarm);
        assertEquals("About emergency alarm assistance", headerOf(description));
        assertTrue(statementOf(description).getText().toString().startsWith("Emergency alarm assistance sends your location"));
        tapLink(statementOf(description), "Emergency Alarm Assistance Personal Information Protection Policy");
        Activity policy = next(description);
        assertEquals("Emergency alarm assistance and personal information", headerOf(policy));
        tapLink(statementOf(policy), "personal information collection list");
        Activity collected = next(policy);
        assertEquals("Personal information collection list", headerOf(collected));
        assertTrue(statementOf(collected).getText().toString().startsWith("Location: to send it"));
        // The policy page stays open under the collection list page, so its second link is still
        // tapped on it.
        tapLink(statementOf(policy), "third-party information sharing list");
        Activity shared = next(policy);
        assertEquals("Third-party information sharing list", headerOf(shared));

        // Withdrawing consent turns the feature's statement off; the entry then stays disabled.
        assertTrue(alarmList.findPreference("pref_key_withdrawal_consent_personal_info").isEnabled());
        // The withdrawal asks for confirmation; the license is cleared once "Agree" is tapped.
        Screens.tap(alarmList.findPreference("pref_key_withdrawal_consent_personal_info"));
        Screens.tap(Screens.dialog(), "Agree");
        assertFalse(LicensePolicy.INSTANCE.hasAlarmAssistanceLicense());
        // Polls rather than checking once, since the entry only has to end up disabled.
        Screens.waitFor(() -> !alarmList.findPreference("pref_key_withdrawal_consent_personal_info").isEnabled());

        Screens.tap(listOf(about).findPreference("pref_key_about_location_share"));
        Activity sharing = next(about);
        Screens.tap(listOf(sharing).findPreference("pref_key_personal_info_protection_policy"));
        assertEquals("Location sharing and personal information", headerOf(next(sharing)));

        Screens.tap(listOf(about).findPreference("pref_key_about_earthquake_warning"));
        Activity earthquake = next(about);
        assertEquals("Natural disaster warnings", ((AppCompatActivity) earthquake).getSupportActionBar().getTitle().toString());
        // Counts only the direct children of the earthquake list's root.
        assertEquals(4, listOf(earthquake).getPreferenceScreen().getPreferenceCount());
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void theStatementPageIsChosenByLanguage() {
        // The statement page is opened directly with click_type 4 and the function_description
        // statement type; only the locale qualifier decides which text it shows.
        Intent page = new Intent().setClassName(RuntimeEnvironment.getApplication(), AboutStatementActivity.class.getName())
                .putExtra("click_type", 4).putExtra("function_statement_type", "function_description");
        assertTrue(statementOf(Screens.open(page)).getText().toString().startsWith("紧急信息与位置共享"));
    }
}
