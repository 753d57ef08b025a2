/*
 * Calls the skill provider through ContentResolver.call and checks which page each voice intent
 * opens. run() builds the extras with the route page and a JSON parameter, passes the intent name
 * as the call's argument, requires both the handled flag and the complete flag in the result, and
 * returns the next activity the app started. The test maps each page intent to its activity and
 * checks that the settings fragment key is forwarded only when the JSON names an item. A
 * value-changed call opens nothing and does not complete.
 */
package com.oplus.sos.ovoiceskill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.oplus.earthquake.ui.NaturalDisastersSettingsActivity;
import com.oplus.sos.eldetor.EldeTorDisplayActivity;
import com.oplus.sos.host.HostKeyStore;
import com.oplus.sos.ui.ConsulateProtectionActivity;
import com.oplus.sos.ui.SOSEmergencyCallSettingActivity;
import com.oplus.sos.ui.SOSHelperSettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import skill.SkillActionProvider;

/** The voice assistant's "page" skill opens the app's pages through the skill SDK's provider. */
@RunWith(RobolectricTestRunner.class)
public class SOSHelperPageSkillActionTest {
    /**
     * The resolver sends calls on this authority to the provider registered for it.
     */
    private static final Uri SKILLS = Uri.parse("content://com.oplus.sos.skill");

    @Before
    public void setUp() {
        HostKeyStore.install();
    }

    private static Intent run(Application app, String intent, String jsonParam) {
        Bundle extras = new Bundle();
        extras.putString(SkillActionProvider.EXTRA_ROUTE, "page");
        extras.putString(SkillActionProvider.EXTRA_PARAM, jsonParam);
        // The intent name goes in the call's arg string, not in the extras; the intent name also
        // serves as the assertion message.
        Bundle result = app.getContentResolver().call(SKILLS, SkillActionProvider.METHOD_EXECUTE, intent, extras);
        assertTrue(intent, result.getBoolean(SkillActionProvider.EXTRA_HANDLED));
        assertTrue(intent, result.getBoolean(SkillActionProvider.EXTRA_COMPLETE));
        // This removes the started activity it returns and gives null when none was started, so
        // each run() checks one launch only.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void pageSkillOpensTheNamedPages() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(SOSHelperSettingActivity.class.getName(),
                run(app, "sos.page.emergencyCall", null).getComponent().getClassName());
        // The JSON item value is copied into the settings fragment-args extra; an empty object or
        // an empty string leaves that extra out, and the page still opens.
        Intent yell = run(app, "sos.page.emergencyYell", "{\"item\":\"pref_key_alarm_assistance\"}");
        assertEquals(SOSEmergencyCallSettingActivity.class.getName(), yell.getComponent().getClassName());
        assertEquals("pref_key_alarm_assistance", yell.getStringExtra(":settings:fragment_args_key"));
        assertFalse(run(app, "sos.page.emergencyYell", "{}").hasExtra(":settings:fragment_args_key"));
        assertFalse(run(app, "sos.page.emergencyYell", "").hasExtra(":settings:fragment_args_key"));
        assertEquals(EldeTorDisplayActivity.class.getName(),
                run(app, "sos.page.eldeTor", null).getComponent().getClassName());
        assertEquals(ConsulateProtectionActivity.class.getName(),
                run(app, "sos.page.consulateProtection", null).getComponent().getClassName());
        assertEquals(NaturalDisastersSettingsActivity.class.getName(),
                run(app, "sos.page.earthquake", null).getComponent().getClassName());

        // A value change opens nothing and does not complete the skill.
        ContentResolver resolver = app.getContentResolver();
        Bundle extras = new Bundle();
        extras.putString(SkillActionProvider.EXTRA_ROUTE, "page");
        // The value-changed method is called with a null arg and only the route; it must report
        // not complete and start no activity.
        Bundle changed = resolver.call(SKILLS, SkillActionProvider.METHOD_VALUE_CHANGED, null, extras);
        assertFalse(changed.getBoolean(SkillActionProvider.EXTRA_COMPLETE));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
