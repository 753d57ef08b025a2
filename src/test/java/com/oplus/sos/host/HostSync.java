package com.oplus.sos.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;

import com.heytap.msp.push.service.DataMessageCallbackService;
import com.oplus.sos.SOSHelperApp;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import server.SyncServer;

/**
 * The host's part for the app's cloud sync. The stand-in sync server runs on 127.0.0.1 (one per
 * test JVM). Tests run the app as {@link App}: the phone it starts on is in a region the app syncs
 * in, its sync host setting points at the stand-in server, and it binds services for real, as
 * Android would (Robolectric creates the declared service and hands over its binder); it is
 * online, with its battery three-quarters full and at room temperature.
 */
public final class HostSync {
    private static SyncServer server;

    private HostSync() {
    }

    public static synchronized SyncServer server() {
        if (server == null) {
            try {
                server = new SyncServer();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return server;
    }

    /** The app on a phone set up for the sync stand-in before the app starts. */
    public static class App extends SOSHelperApp {
        /** What the phone holds from before the app starts; a test's subclass puts it in place. */
        protected void beforeStart() {
        }

        @Override
        public void onCreate() {
            beforeStart();
            System.setProperty("robolectric.bindRealServices", "true");
            ShadowSystemProperties.override("ro.oplus.regionmark", "CN");
            getSharedPreferences("sos_cloud_dalvetec_prefs", MODE_PRIVATE).edit()
                    .putString("host", server().host()).commit();
            // Online, the battery three-quarters full and at room temperature.
            HostPhone.online(this);
            shadowOf(getSystemService(BatteryManager.class))
                    .setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 75);
            sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                    .putExtra(BatteryManager.EXTRA_LEVEL, 75)
                    .putExtra(BatteryManager.EXTRA_SCALE, 100)
                    .putExtra(BatteryManager.EXTRA_TEMPERATURE, 300));
            super.onCreate();
        }
    }

    /** The push platform hands a data message (its JSON content) to the app's push service. */
    public static void push(Application app, String content) {
        app.startService(new Intent(DataMessageCallbackService.ACTION_RECEIVE_DATA_MESSAGE).setPackage(app.getPackageName())
                .putExtra(DataMessageCallbackService.EXTRA_CONTENT, content)
                .putExtra(DataMessageCallbackService.EXTRA_GLOBAL_ID, UUID.randomUUID().toString()));
        HostServices.run();
    }

    /** Runs a blocking call of the app on a worker thread, as the app does, while the main looper runs. */
    public static <T> T offMain(Supplier<T> call) {
        CompletableFuture<T> result = CompletableFuture.supplyAsync(call);
        waitUntil("the call to return", result::isDone);
        return result.join();
    }

    /** Waits (real time and the main looper) until the condition holds, at most about a minute. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        for (int i = 0; i < 3000 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out waiting for " + what);
        }
    }
}
