package com.oplus.sos.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * The host's part for started services. Android creates a started service once, hands it every
 * start command and destroys it on stopService; Robolectric only records those calls. run()
 * delivers the recorded starts and stops to the services the manifest declares, as the system
 * would, keeping one instance per service.
 */
public final class HostServices {
    private static final Map<String, ServiceController<? extends Service>> running = new HashMap<>();
    private static Application runningFor;
    private static int startId;

    private HostServices() {
    }

    /** Delivers every start, then every stop, recorded since the last call. */
    public static synchronized void run() {
        Application app = RuntimeEnvironment.getApplication();
        if (runningFor != app) {
            running.clear();
            runningFor = app;
        }
        ShadowApplication host = shadowOf(app);
        Intent intent;
        while ((intent = host.getNextStartedService()) != null) {
            String name = declaredService(app, intent);
            if (name == null) {
                continue;
            }
            ServiceController<? extends Service> service = running.get(name);
            if (service == null) {
                service = Robolectric.buildService(serviceClass(name), intent).create();
                running.put(name, service);
            }
            service.withIntent(intent).startCommand(0, ++startId);
        }
        while ((intent = host.getNextStoppedService()) != null) {
            String name = declaredService(app, intent);
            ServiceController<? extends Service> service = name == null ? null : running.remove(name);
            if (service != null) {
                service.destroy();
            }
        }
    }

    /** The running instance of the given service, or null when it is not running. */
    public static synchronized <T extends Service> T running(Class<T> type) {
        ServiceController<? extends Service> service = running.get(type.getName());
        return service == null ? null : type.cast(service.get());
    }

    private static String declaredService(Application app, Intent intent) {
        ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
        return info == null || info.serviceInfo == null ? null : info.serviceInfo.name;
    }

    private static Class<? extends Service> serviceClass(String name) {
        try {
            return Class.forName(name).asSubclass(Service.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("the manifest names a missing service " + name, e);
        }
    }
}
