/*
 * Checks the settings tile and its visibility through ContentResolver.call on two provider
 * authorities. TILES answers the SwitchesProvider methods for the single key KEY, and VISIBILITY
 * answers the visibility queries. Switching the tile through METHOD_ON_CHECKED_CHANGED is checked
 * both by reading the tile back and by EmergencyCallSettings' alarm-assistance flag, so the tile
 * and that setting share one state.
 */
package com.oplus.sos.enhancedservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Bundle;

import com.oplus.settingstilelib.application.SwitchesProvider;
import com.oplus.sos.host.HostKeyStore;
import com.oplus.sos.utils.EmergencyCallSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/** The settings app's tile of the strengthen service and its visibility query, through the providers. */
@RunWith(RobolectricTestRunner.class)
public class SettingSwitchProviderTest {
    private static final Uri TILES = Uri.parse("content://com.oplus.sos.enhancedservice.SettingSwitchProvider");
    private static final Uri VISIBILITY = Uri.parse("content://com.oplus.sos.enhancedservice.VisibilityProvider");
    /**
     * The only key the tile provider lists, as the switch-data assertion shows; a key it does not
     * list gets a null bundle.
     */
    private static final String KEY = "key_com_oplus_sos_strengthen_service";

    @Before
    public void setUp() {
        HostKeyStore.install();
    }

    private static boolean isChecked(ContentResolver resolver) {
        // Only called with KEY, because an unknown key returns no bundle and getBoolean would have
        // nothing to read.
        return resolver.call(TILES, SwitchesProvider.METHOD_IS_CHECKED, KEY, null)
                .getBoolean(SwitchesProvider.EXTRA_CHECKED);
    }

    private static void toggle(ContentResolver resolver, boolean checked) {
        Bundle state = new Bundle();
        state.putBoolean(SwitchesProvider.EXTRA_CHECKED, checked);
        Bundle result = resolver.call(TILES, SwitchesProvider.METHOD_ON_CHECKED_CHANGED, KEY, state);
        // A false EXTRA_SET_CHECKED_ERROR means the provider accepted the change.
        assertFalse(result.getBoolean(SwitchesProvider.EXTRA_SET_CHECKED_ERROR));
    }

    @Test
    public void settingsListsTheTileTogglesAlarmAssistanceAndReadsItBack() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Bundle data = resolver.call(TILES, SwitchesProvider.METHOD_GET_SWITCH_DATA, null, null);
        assertEquals(Collections.singletonList(KEY), data.getStringArrayList(SwitchesProvider.EXTRA_KEYS));
        assertEquals(Collections.singletonList("com.oplus.settings.category.ia.strengthen_service"),
                data.getStringArrayList(SwitchesProvider.EXTRA_CATEGORIES));

        // A fresh run starts with the tile off.
        assertFalse(isChecked(resolver));
        toggle(resolver, true);
        assertTrue(isChecked(resolver));
        assertTrue(EmergencyCallSettings.getInstance().isAlarmAssistanceOn());
        toggle(resolver, false);
        assertFalse(isChecked(resolver));
        assertFalse(EmergencyCallSettings.getInstance().isAlarmAssistanceOn());
        // The tile has no summary, and a key the app does not have gets no answer.
        assertNull(resolver.call(TILES, SwitchesProvider.METHOD_GET_SUMMARY, KEY, null)
                .getString(SwitchesProvider.EXTRA_SUMMARY));
        assertNull(resolver.call(TILES, SwitchesProvider.METHOD_IS_CHECKED, "key_unknown", null));

        Bundle visibility = resolver.call(VISIBILITY, "getVisibilityAttr", null, null);
        // An item_visible value of 1 means the tile is shown.
        assertEquals(1, visibility.getInt("com.oplus.settings.item_visible"));
        assertTrue(resolver.call(VISIBILITY, "getOtherAttr", null, null).isEmpty());
    }
}
