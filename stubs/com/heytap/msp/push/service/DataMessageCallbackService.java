package com.heytap.msp.push.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import pushmode.DataMessage;

/**
 * Stand-in for the push SDK's service through which the push platform hands data messages to the
 * app: the platform starts it with {@link #ACTION} and the message's content and global id as
 * extras, and each message goes to {@link #processMessage}, which the app overrides.
 */
public class DataMessageCallbackService extends Service {
    /** The action the push platform starts the app's message service with. */
    public static final String ACTION = "com.heytap.msp.push.RECEIVE_DATA_MESSAGE";
    public static final String EXTRA_CONTENT = "content";
    public static final String EXTRA_GLOBAL_ID = "globalId";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.hasExtra(EXTRA_CONTENT)) {
            processMessage(this, new DataMessage(intent.getStringExtra(EXTRA_CONTENT),
                    intent.getStringExtra(EXTRA_GLOBAL_ID)));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    /** One message from the platform. */
    public void processMessage(Context context, DataMessage message) {
    }
}
