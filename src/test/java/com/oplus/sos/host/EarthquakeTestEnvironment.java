package com.oplus.sos.host;

import android.content.Context;

import com.oplus.sos.SOSHelperApp;

import java.io.IOException;
import java.io.UncheckedIOException;

import server.EarthquakeServer;

/**
 * The phone as the earthquake warning's testers set it up before the app starts: brivitor_config
 * has the test environment on (test_environment_key 1) and its test host (test_host) at the local
 * stand-in of the warning server, which runs for the life of the process. Then the app starts as
 * usual. Tests name it with @Config(application = EarthquakeTestEnvironment.class).
 */
public class EarthquakeTestEnvironment extends SOSHelperApp {
    private static EarthquakeServer server;

    /** The stand-in warning server the app's test host points at. */
    public static synchronized EarthquakeServer server() {
        if (server == null) {
            try {
                server = new EarthquakeServer();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return server;
    }

    @Override
    public void onCreate() {
        HostKeyStore.install();
        getSharedPreferences("brivitor_config", Context.MODE_PRIVATE).edit()
                .putInt("test_environment_key", 1)
                .putString("test_host", server().url())
                .commit();
        super.onCreate();
    }
}
