package com.oplus.sos.host;

import org.robolectric.shadows.ShadowLooper;

import coroutine.AppScope;
import kotlin.sequences.Sequence;
import kotlinx.coroutines.Job;

/**
 * The host's part of the app's start. On a phone the app's start-up work (the initializers that
 * ApplicationInit runs once the main thread is first idle) is over long before the user can act;
 * Robolectric runs the main thread only when a test idles it. finish() idles it and waits (in
 * short real sleeps, running the main thread meanwhile) until the app's process-wide coroutines
 * are done.
 */
public final class HostStart {
    private HostStart() {
    }

    public static void finish() {
        Job scope = AppScope.INSTANCE.getCoroutineContext().get(Job.Key);
        long end = System.currentTimeMillis() + 10000;
        do {
            ShadowLooper.idleMainLooper();
            if (!anyActive(scope.getChildren())) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        } while (System.currentTimeMillis() < end);
    }

    private static boolean anyActive(Sequence<Job> jobs) {
        for (java.util.Iterator<Job> it = jobs.iterator(); it.hasNext(); ) {
            if (it.next().isActive()) {
                return true;
            }
        }
        return false;
    }
}
