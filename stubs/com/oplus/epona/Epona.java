package com.oplus.epona;

import android.app.ActivityManager;
import android.app.ActivityThread;
import android.content.Context;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

/**
 * Stand-in for the vendor IPC library that routes calls to framework components the app may not
 * call itself. Its system side answers here: each routed component and action runs the platform
 * call it stands for; any other request fails with a message that says so.
 */
public final class Epona {
    private static final Map<String, Function<Request, Response>> ROUTES = new HashMap<>();
    /** The thread that runs asynchronous calls, one after another. */
    static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "Epona");
        thread.setDaemon(true);
        return thread;
    });

    static {
        ROUTES.put(key("android.app.ActivityManager", "getCurrentUser"), request -> {
            Bundle result = new Bundle();
            result.putInt("currentUser", ActivityManager.getCurrentUser());
            return Response.success(result);
        });
    }

    private Epona() {
    }

    private static String key(String componentName, String actionName) {
        return componentName + "#" + actionName;
    }

    /** The app's context, which the library takes at the app's start. */
    public static Context getContext() {
        return ActivityThread.currentApplication();
    }

    public static Call newCall(Request request) {
        return new Call(request);
    }

    static Response dispatch(Request request) {
        Function<Request, Response> route = ROUTES.get(key(request.getComponentName(), request.getActionName()));
        if (route == null) {
            return Response.failure("no component for " + request.getComponentName() + "#" + request.getActionName());
        }
        try {
            return route.apply(request);
        } catch (RuntimeException e) {
            return Response.failure(e.toString());
        }
    }
}
