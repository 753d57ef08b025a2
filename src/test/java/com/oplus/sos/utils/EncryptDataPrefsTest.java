/*
 * Checks the encrypted location preferences from the outside: a saved first latitude must come
 * back from getAll as the string "31.25" under its plain name, with no entry under the name
 * carrying EncryptDataPrefs.ENCRYPT_KEY_PREFIX, and an arbitrary byte array must read back element
 * for element.
 */
package com.oplus.sos.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.oplus.sos.host.HostKeyStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class EncryptDataPrefsTest {

    @Before
    public void setUp() {
        HostKeyStore.install();
    }

    @Test
    public void encryptedEntriesReadBackUnderTheirOwnNamesAndBytesUnchanged() {
        LocationPrefs prefs = new LocationPrefs();
        prefs.saveFirstLocation(31.25, 121.5);

        Map<String, String> all = prefs.getAll();
        assertEquals("31.25", all.get("first_location_latitude"));
        assertFalse(all.containsKey(EncryptDataPrefs.ENCRYPT_KEY_PREFIX + "first_location_latitude"));

        byte[] stored = {(byte) 0xff, 0x00, (byte) 0x80, (byte) 0xc3, 0x28};
        prefs.putBytes("last_location_latitude", stored);
        assertArrayEquals(stored, prefs.getBytes("last_location_latitude"));
    }
}
