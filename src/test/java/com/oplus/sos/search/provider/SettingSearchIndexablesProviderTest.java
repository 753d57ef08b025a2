/*
 * Queries the settings-search provider the way the system's search does and checks each of its
 * three tables. For the XML screens, each row's action and class must resolve to an activity that
 * starts without finishing. For the keys to hide, the test checks which ones keys returns and how
 * they change once low-battery help is on and a contact is saved. The raw table must hold a single
 * row for the first-aid card. The provider is queried again after the changes, so its key list is
 * built per query.
 */
package com.oplus.sos.search.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;

import com.oplus.sos.eldetor.EldeTorDisplayActivity;
import com.oplus.sos.host.HostKeyStore;
import com.oplus.sos.host.HostLowBatteryDevice;
import com.oplus.sos.utils.LowBatteryUtils;
import com.oplus.sos.utils.MyContactPrefs;

import app.location.SosContact;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The system's settings search reads the app's screens, rows and hidden keys through the provider. */
@RunWith(RobolectricTestRunner.class)
public class SettingSearchIndexablesProviderTest {
    /**
     * Base of every URI queried here; each table is a path under settings/.
     */
    private static final String PROVIDER = "content://com.oplus.sos.search.provider.SettingSearchIndexablesProvider/";

    @Before
    public void setUp() {
        HostKeyStore.install();
    }

    /** The keys the provider asks search to hide. */
    public static List<String> keys(ContentResolver resolver) {
        List<String> keys = new ArrayList<>();
        // Collects only the key column, one entry per row, in cursor order.
        try (Cursor cursor = resolver.query(Uri.parse(PROVIDER + "settings/non_indexables_key"), null, null, null, null)) {
            while (cursor.moveToNext()) {
                keys.add(cursor.getString(cursor.getColumnIndexOrThrow("key")));
            }
        }
        return keys;
    }

    @Test
    public void searchIndexesTheScreensWhoseIntentsOpenThem() {
        Application app = RuntimeEnvironment.getApplication();
        ContentResolver resolver = app.getContentResolver();
        List<String> actions = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        try (Cursor screens = resolver.query(Uri.parse(PROVIDER + "settings/indexables_xml_res"), null, null, null, null)) {
            while (screens.moveToNext()) {
                String action = screens.getString(screens.getColumnIndexOrThrow("intentAction"));
                String target = screens.getString(screens.getColumnIndexOrThrow("intentTargetClass"));
                actions.add(action);
                assertEquals("com.oplus.sos", screens.getString(screens.getColumnIndexOrThrow("intentTargetPackage")));
                titles.add(screens.getString(screens.getColumnIndexOrThrow("screenTitle")));
                // getXml throws if the id names no XML resource, so this proves each row's
                // resource exists.
                assertNotNull(app.getResources().getXml(screens.getInt(screens.getColumnIndexOrThrow("xmlResId"))));
                // The settings app opens the row by its action and class, as the manifest declares them.
                Intent open = new Intent(action).setClassName("com.oplus.sos", target);
                // Flag 0 asks for no extra match flags; resolution must find the declared activity
                // for this exact action and component.
                ResolveInfo screen = app.getPackageManager().resolveActivity(open, 0);
                assertNotNull(action, screen);
                assertEquals(target, screen.activityInfo.name);
                // setup runs the activity through create, start and resume; an activity that
                // finishes itself at once would fail the next check.
                Activity shown = Robolectric.buildActivity(Class.forName(target).asSubclass(Activity.class), open).setup().get();
                assertFalse(target, shown.isFinishing());
            }
        } catch (ClassNotFoundException e) {
            // Class.forName's checked exception becomes an AssertionError, so the test fails with
            // the cause without widening its signature.
            throw new AssertionError(e);
        }
        // Rows come back in this fixed order; the location share action appears twice, once for
        // each of two titles under the same screen.
        assertEquals(List.of("oppo.intent.action.SOS_SETTING", "oplus.intent.action.SOS_LOCATION_SHARE",
                "oplus.intent.action.SOS_LOCATION_SHARE", "oppo.intent.action.SOS_NATURAL_DISASTERS_SETTING",
                "oplus.intent.action.CONSULATE_PROTECTION", "oplus.intent.action.EMERGENCY_CONTACTS_SETTING",
                "oplus.intent.action.SOS_AUTO_CALL_SETTING"), actions);
        // Each title is the path to the row with ';' between levels, the first level being the
        // root screen.
        assertEquals(List.of("Emergency SOS", "Emergency SOS;Emergency messages and location",
                "Emergency SOS;Emergency alarm assistance", "Emergency SOS;Natural disaster warnings",
                "Emergency SOS;Consulate protection", "Emergency SOS;Emergency contacts",
                "Emergency SOS;Auto call emergency number"), titles);

        List<String> keys = keys(resolver);
        assertTrue(keys.contains("pref_key_sos_helper_root"));
        // This phone has no low-battery help, so its keys stay out of the index.
        assertTrue(keys.contains("pref_key_lowbattery_message"));
        // Some keys carry an ';enable' or ';disable' suffix, and the later checks expect that
        // suffix to flip rather than the key to leave the list.
        assertTrue(keys.contains("pref_key_alarm_assistance;enable"));
        assertTrue(keys.contains("pref_key_consulate_protection;disable"));
        assertTrue(keys.contains("pref_key_contacts_allow_unlocked_viewing;disable"));
        assertTrue(keys.contains("pref_lowbattery_message_content;disable"));

        // With low-battery help on and an emergency contact saved, their settings are searchable.
        HostLowBatteryDevice.install(app);
        LowBatteryUtils.setLowBatterySettingsSwitch(app, true);
        new MyContactPrefs(app).saveSystemContact(new SosContact("13800138000", "Mum"));
        // Queried again, so the provider must build the list per query rather than hand back an
        // earlier copy.
        keys = keys(resolver);
        assertFalse(keys.contains("pref_key_lowbattery_message"));
        assertFalse(keys.contains("pref_switch_key_lowbattery_location"));
        assertTrue(keys.contains("pref_lowbattery_message_content;enable"));
        assertTrue(keys.contains("pref_key_contacts_allow_unlocked_viewing;enable"));

        // The first-aid card is a single row of its own, opening the card.
        try (Cursor rows = resolver.query(Uri.parse(PROVIDER + "settings/indexables_raw"), null, null, null, null)) {
            assertEquals(1, rows.getCount());
            rows.moveToFirst();
            assertEquals("com.oplus.sos.medical_information", rows.getString(rows.getColumnIndexOrThrow("key")));
            assertEquals("Medical information", rows.getString(rows.getColumnIndexOrThrow("title")));
            assertEquals("Emergency SOS;Medical information", rows.getString(rows.getColumnIndexOrThrow("screenTitle")));
            Intent open = new Intent(rows.getString(rows.getColumnIndexOrThrow("intentAction")))
                    .setClassName(rows.getString(rows.getColumnIndexOrThrow("intentTargetPackage")),
                            rows.getString(rows.getColumnIndexOrThrow("intentTargetClass")));
            // The raw row's package and class must resolve to the card screen, which must start
            // without finishing.
            assertEquals(EldeTorDisplayActivity.class.getName(),
                    app.getPackageManager().resolveActivity(open, 0).activityInfo.name);
            assertFalse(Robolectric.buildActivity(EldeTorDisplayActivity.class, open).setup().get().isFinishing());
        }
    }
}
