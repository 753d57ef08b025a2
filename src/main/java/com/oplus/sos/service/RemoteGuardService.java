/*
 * Answers contact requests from another process over a Messenger that onBind hands out.
 * RemoteGuardHandler reads the request's data bundle according to the message code, builds a reply
 * bundle, and sends it through replyMessage to the request's replyTo Messenger. Codes 1001 and
 * 1002 echo the request fields with result 1, and 1004 removes a binding through SOSUtils and
 * replies with result 0. After every message, whatever its code, the handler records the number of
 * emergency contacts added this way as a statistics event.
 */
package com.oplus.sos.service;

import android.app.Service;
import android.content.Intent;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import androidx.annotation.Nullable;

import com.oplus.sos.utils.LogUtil;
import com.oplus.sos.utils.SOSUtils;

import sos.statistics.SosStatistics;

public class RemoteGuardService extends Service {
    /**
     * Created with the field initializers, so the handler runs on the looper of the thread that
     * constructs the service.
     */
    private RemoteGuardHandler handler = new RemoteGuardHandler();
    private Messenger messenger = new Messenger(handler);

    /**
     * Static entry point that lets the inner handler reach the private replyMessage.
     */
    static void dispatchReply(RemoteGuardService service, Message message, Bundle bundle) {
        service.replyMessage(message, bundle);
    }

    private void replyMessage(Message message, Bundle bundle) {
        LogUtil.logInfoTagged("SOSHelperAppRemoteGuardService", "replyMessageToRemoteGuard,type=" + message.what);
        Messenger messenger = message.replyTo;
        if (messenger == null) {
            LogUtil.logErrorTagged("SOSHelperAppRemoteGuardService", "replyMessageToRemoteGuard,replyTo is null");
            return;
        }
        // Taken from the message pool. The reply reuses the request's what, so a 1002 request gets
        // a 1002 reply.
        Message backMessage = Message.obtain();
        backMessage.what = message.what;
        backMessage.setData(bundle);
        try {
            messenger.send(backMessage);
        } catch (RemoteException e) {
            // A failed send is only logged and is not retried.
            LogUtil.logErrorTagged("SOSHelperAppRemoteGuardService", "replyMessageToRemoteGuard,RemoteException:" + e.getMessage());
        }
    }

    private final class RemoteGuardHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg == null) {
                LogUtil.logDebugTagged("SOSHelperAppRemoteGuardService", "handleMessage msg is NULL");
                return;
            }

            String id;
            Bundle bundle;
            switch(msg.what) {
                case 1001:
                    // getData never returns null, so a request without data reads every field as
                    // null and still gets a reply with result 1.
                    BaseBundle requestBundle = msg.getData();
                    id = requestBundle.getString("extra_id");
                    String name = requestBundle.getString("extra_name");
                    String phone = requestBundle.getString("extra_phone");
                    bundle = new Bundle();
                    bundle.putString("extra_id", id);
                    bundle.putString("extra_name", name);
                    bundle.putString("extra_phone", phone);
                    bundle.putInt("extra_result", 1);
                    RemoteGuardService.dispatchReply(RemoteGuardService.this, msg, bundle);
                    break;
                case 1002:
                    BaseBundle requestBundle2 = msg.getData();
                    id = requestBundle2.getString("extra_id");
                    String name2 = requestBundle2.getString("extra_name");
                    String phone2 = requestBundle2.getString("extra_phone");
                    // Unlike 1001, this code also carries and echoes the previous phone number.
                    String oldPhone = requestBundle2.getString("extra_old_phone");
                    bundle = new Bundle();
                    bundle.putString("extra_id", id);
                    bundle.putString("extra_name", name2);
                    bundle.putString("extra_phone", phone2);
                    bundle.putString("extra_old_phone", oldPhone);
                    bundle.putInt("extra_result", 1);
                    RemoteGuardService.dispatchReply(RemoteGuardService.this, msg, bundle);
                    break;
                case 1004:
                    Bundle requestBundle3 = msg.getData();
                    id = requestBundle3.getString("extra_id");
                    // The removal result only goes to the log; the reply carries result 0 whatever
                    // it returned.
                    LogUtil.logInfoTagged("SOSHelperAppRemoteGuardService", "removeBindRemoteGuard result=" + SOSUtils.removeBindRemoteGuard(id));
                    bundle = new Bundle();
                    bundle.putString("extra_id", id);
                    bundle.putInt("extra_result", 0);
                    RemoteGuardService.dispatchReply(RemoteGuardService.this, msg, bundle);
                    break;
            }

            // Runs after the switch, so unknown codes, which get no reply, still record this
            // event.
            int count = SOSUtils.getMyEmergencyContactNumberAddFromRemoteGuard(RemoteGuardService.this);
            SosStatistics.trackEvent(RemoteGuardService.this, "1004", "contact_gray", String.valueOf(count));
        }
    }

    public RemoteGuardService() {
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        LogUtil.logInfoTagged("SOSHelperAppRemoteGuardService", "onBind");
        return messenger.getBinder();
    }

    @Override
    public void onCreate() {
        LogUtil.logInfoTagged("SOSHelperAppRemoteGuardService", "onCreate()");
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        LogUtil.logInfoTagged("SOSHelperAppRemoteGuardService", "onDestroy()");
        messenger = null;
        super.onDestroy();
    }
}
