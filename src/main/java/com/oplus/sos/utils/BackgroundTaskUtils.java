/*
 * Runs tasks on one shared pool of worker threads and posts work to the main thread through one
 * Handler; the delayed background variant times the delay on the main looper, then hands the task
 * to the pool.
 */
package com.oplus.sos.utils;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class BackgroundTaskUtils {
    private ThreadPoolExecutor executor;
    private Handler uiHandler;
    private static volatile BackgroundTaskUtils instance = new BackgroundTaskUtils();

    private BackgroundTaskUtils() {
        LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<>();
        // Core and max size are both 5 and the queue is unbounded, so a sixth concurrent task
        // waits in the queue instead of getting a new thread or being rejected.
        executor = new ThreadPoolExecutor(5, 5, 5, TimeUnit.SECONDS, queue);
        uiHandler = new Handler(Looper.getMainLooper());
    }

    public static BackgroundTaskUtils getInstance() {
        return instance;
    }

    public void runInBackground(Runnable runnable) {
        executor.execute(runnable);
    }

    public void runInBackgroundDelayed(final Runnable r, long delay) {
        // The delay is timed on the main thread; only after it elapses is r queued on the pool, so
        // a busy pool adds further wait.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                runInBackground(r);
            }
        }, delay);
    }

    public void runOnUiThread(Runnable run) {
        if (uiHandler != null) {
            uiHandler.post(run);
        } else {
            Log.e("RunInBackgroundUtil", "runOnUiThread mUIHanlder is null.");
        }
    }

    public void runOnUiThreadDelayed(Runnable run, long timeMills) {
        uiHandler.postDelayed(run, timeMills);
    }
}
