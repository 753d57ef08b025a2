/*
 * Turns each start request carrying extras into a SosMessage and queues it on a SosMessageQueue.
 * The queue is created and started in onCreate and stopped and dropped in onDestroy. onBind
 * returns null, so the service can only be started, not bound.
 */
package com.oplus.sos.mms;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import sos.message.SosMessage;
import sos.message.SosMessageQueue;

public class SendMessageService extends Service {

    private static final String TAG = "SOSHelperApp" + SendMessageService.class.getSimpleName();

    private SosMessageQueue sender;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate------------");
        super.onCreate();

        sender = new SosMessageQueue();
        sender.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy------------");

        sender.stop();
        sender = null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand------------");
        // A null intent, which the system can pass on a restart, or one without extras, adds
        // nothing to the queue.
        Bundle data = intent == null ? null : intent.getExtras();
        if (data != null) {
            SosMessage message = new SosMessage(this, data);
            sender.enqueue(message);
        }

        // The system does not recreate the service after killing it, so requests not yet handled
        // are not redelivered.
        return START_NOT_STICKY;
    }
}
