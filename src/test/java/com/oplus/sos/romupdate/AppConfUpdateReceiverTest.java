/*
 * Drives the config update path end to end. setUp installs the update provider under its authority
 * and a fresh device storage. Each test inserts rows into the provider with publish, fires the
 * success broadcast with updated, then reads the stored XML files, the parsers and the number
 * repository. The first test shows a newer emergency and consulate file reaching the parsed
 * numbers, the backup copy and the repository; the second shows which broadcasts and versions are
 * ignored. tearDown removes the device storage so each test starts again from the copies made from
 * the assets.
 */
package com.oplus.sos.romupdate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;

import app.autocall.ContactEntry;
import app.autocall.EmergencyNumberRepository;
import app.config.ConsulateProtectionNumberConfigParser;
import app.config.EmergencyNumberConfigParser;

import com.oplus.romupdate.UpdateListProvider;
import com.oplus.sos.host.HostDeviceStorage;
import com.oplus.sos.host.HostKeyStore;
import com.oplus.sos.host.HostPhone;
import com.oplus.sos.utils.SOSUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

@RunWith(RobolectricTestRunner.class)
public class AppConfUpdateReceiverTest {
    private static final String EMERGENCY = "comm_sos_emergency_number_config";
    private static final String CONSULATE = "comm_sos_consulate_protection_number_config";
    private static final Uri UPDATE_LIST = Uri.parse("content://com.oplus.romupdate.provider.db/update_list");

    private Application app;

    @Before
    public void setUp() {
        HostDeviceStorage.create();
        Robolectric.setupContentProvider(UpdateListProvider.class, "com.oplus.romupdate.provider.db");
        HostKeyStore.install();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        HostDeviceStorage.remove();
    }

    @Test
    public void anUpdatedEmergencyNumberReachesTheNumbersTheScreensShow() throws Exception {
        // The first start copied the configs from the assets and read them.
        assertArrayEquals(new String[] {"911"}, EmergencyNumberConfigParser.getEmergencyItems().get("US").getNumbers());
        assertEquals("+861012308", SOSUtils.getSOSHotLineNumbers(app));

        // The update service downloads newer versions of both files and tells the apps.
        publish(EMERGENCY, 2, asset(EMERGENCY).replace("version_code=\"1\"", "version_code=\"2\"")
                .replace("country_iso=\"US\" emergency_number=\"911\" emergency_type=\"0\"",
                        "country_iso=\"US\" emergency_number=\"911,112\" emergency_type=\"1,2\""));
        publish(CONSULATE, 2, asset(CONSULATE).replace("version_code=\"1\"", "version_code=\"2\"")
                .replace("<consulate_protection_value", "<consulate_protection_item country_iso=\"FR\" "
                        + "embassy_number=\"+33100000000\" />\n    <consulate_protection_value"));
        updated(EMERGENCY, CONSULATE);
        // The work may finish after settle returns, so the check polls until both parsers report
        // the new data, giving up after 5000.
        HostPhone.waitFor(() -> EmergencyNumberConfigParser.getEmergencyItems().get("US").getNumbers().length == 2
                && ConsulateProtectionNumberConfigParser.getConsulateNumbers().containsKey("FR"), 5000);

        assertTrue(file(EMERGENCY).contains("emergency_number=\"911,112\""));
        // The update also leaves a backup copy that must match the main file exactly, both read
        // back as UTF-8 text.
        assertEquals(file(EMERGENCY), read(new File(HostDeviceStorage.APP_DIR, EMERGENCY + "_backup.xml")));
        List<String> shown = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        EmergencyNumberRepository numbers = EmergencyNumberRepository.getInstance();
        // loadPublicEmergencyNumbers is a suspend function: the lambda hands it runBlocking's
        // continuation, and runBlocking blocks this thread until the load completes, so
        // getEmergencyContacts below sees the result.
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, done) -> numbers.loadPublicEmergencyNumbers(done));
        for (ContactEntry number : numbers.getEmergencyContacts()) {
            shown.add(number.getNumber2());
            labels.add(number.getName());
        }
        // The US entry now has two numbers and two types, and they come back as two contacts in
        // the order the XML lists them.
        assertEquals(Arrays.asList("911", "112"), shown);
        assertEquals(Arrays.asList("Police", "Ambulance"), labels);
        // The FR item inserted before the value element is now parsed, with its embassy number as
        // the only entry.
        assertArrayEquals(new String[] {"+33100000000"},
                ConsulateProtectionNumberConfigParser.getConsulateNumbers().get("FR").getCountryCodes());
    }

    @Test
    public void anUpdateIsTakenOnlyWhenNewerThanTheFileAndOnlyOnce() throws Exception {
        // The same version as the copied file: nothing changes.
        publish(EMERGENCY, 1, asset(EMERGENCY).replace("emergency_number=\"911\"", "emergency_number=\"999\""));
        updated(EMERGENCY);
        // Nothing is expected to change, so there is no condition to poll; a fixed sleep plus
        // settle gives any background work the chance to run before the negative check.
        Thread.sleep(300);
        HostPhone.settle();
        assertTrue(file(EMERGENCY).contains("emergency_number=\"911\""));

        // A broadcast that names no config does nothing, and one for a config the provider does
        // not hold leaves the numbers as they are.
        app.sendBroadcast(new Intent("oplus.intent.action.ROM_UPDATE_CONFIG_SUCCESS"), "oplus.permission.OPLUS_COMPONENT_SAFE");
        // No consulate row was inserted in this test, so the provider has nothing to hand over for
        // this name.
        updated(CONSULATE);
        Thread.sleep(300);
        HostPhone.settle();
        assertArrayEquals(new String[] {"911"}, EmergencyNumberConfigParser.getEmergencyItems().get("US").getNumbers());

        // A newer version is taken; the provider handing the same version again is not.
        String newer = asset(EMERGENCY).replace("version_code=\"1\"", "version_code=\"3\"");
        publish(EMERGENCY, 3, newer.replace("emergency_number=\"911\"", "emergency_number=\"112\""));
        updated(EMERGENCY);
        // Polls the stored file rather than the parser, since the point is what was written to
        // disk.
        assertTrue(HostPhone.waitFor(() -> file(EMERGENCY).contains("emergency_number=\"112\""), 5000));
        // Rewrites the stored file as version 2 while the provider still serves version 3; the
        // test expects the next broadcast to leave it alone, so a version already taken is not
        // applied again even though it is newer than the file.
        Files.write(new File(HostDeviceStorage.APP_DIR, EMERGENCY + ".xml").toPath(),
                newer.replace("version_code=\"3\"", "version_code=\"2\"").getBytes(StandardCharsets.UTF_8));
        updated(EMERGENCY);
        Thread.sleep(300);
        HostPhone.settle();
        assertTrue(file(EMERGENCY).contains("version_code=\"2\""));
    }

    /** The update service's download of a config file, as the provider then serves it. */
    private void publish(String filterName, int version, String xml) {
        ContentValues row = new ContentValues();
        row.put("filterName", filterName);
        row.put("version", version);
        row.put("xml", xml);
        // The row only sits in the provider set up in setUp; nothing reads it until updated sends
        // the broadcast.
        app.getContentResolver().insert(UPDATE_LIST, row);
    }

    /**
     * The update service's broadcast naming the updated configs. Robolectric delivers a broadcast
     * to a receiver registered with a permission only when it is sent with that permission.
     */
    private void updated(String... configs) {
        Intent intent = new Intent("oplus.intent.action.ROM_UPDATE_CONFIG_SUCCESS")
                .putStringArrayListExtra("ROM_UPDATE_CONFIG_LIST", new ArrayList<>(Arrays.asList(configs)));
        app.sendBroadcast(intent, "oplus.permission.OPLUS_COMPONENT_SAFE");
        // settle runs the broadcast delivery before the caller checks anything.
        HostPhone.settle();
    }

    private String asset(String name) throws Exception {
        // Reads the packaged asset, the content the first start copied to storage, so tests can
        // derive new versions by string replacement.
        try (java.io.InputStream in = app.getAssets().open(name + ".xml")) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static String file(String name) {
        return read(new File(HostDeviceStorage.APP_DIR, name + ".xml"));
    }

    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            // The checked IOException is wrapped in an unchecked one so file and read can be
            // called inside the lambdas passed to waitFor.
            throw new IllegalStateException(e);
        }
    }
}
