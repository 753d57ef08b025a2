package com.heytap.msp.push.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import pushmode.DataMessage;

/**
 * Stand-in for the push SDK's message service: the push platform starts the app's subclass with
 * ACTION_RECEIVE_DATA_MESSAGE and the message's content and global id as extras; the service
 * hands each message to processMessage on the main thread and stops when it has no more work.
 */
public class DataMessageCallbackService extends Service {
    public static final String ACTION_RECEIVE_DATA_MESSAGE = "pushclient.action.RECEIVE_DATA_MESSAGE";
    public static final String EXTRA_CONTENT = "content";
    public static final String EXTRA_GLOBAL_ID = "globalId";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_RECEIVE_DATA_MESSAGE.equals(intent.getAction())) {
            processMessage(getApplicationContext(), new DataMessage(
                    intent.getStringExtra(EXTRA_CONTENT), intent.getStringExtra(EXTRA_GLOBAL_ID)));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    /** One data message from the push platform. */
    public void processMessage(Context context, DataMessage dataMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
