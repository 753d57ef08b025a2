/*
 * Drives a whole emergency call on a Robolectric phone, from the dial to the SOS messages,
 * checking both the alarm-assistance guide notification and the send-message countdown it raises.
 * The setup gives the phone a region and a permission list, puts it online, saves the license and
 * two contacts, and turns the send-message switch on. A dialing broadcast while off-hook, followed
 * by the call going idle, produces the guide and starts MessageSendConfirmActivity. Letting that
 * countdown run out starts SOSHelperService. The guide's first action then stores a do-not-remind
 * flag, so a second call shows no guide, and cancelling its countdown starts nothing. Every step
 * shares one Application, its prefs and the shadow start queues, so the order of the steps
 * matters.
 */
package com.oplus.sos;

import static com.oplus.sos.host.HostPhone.texts;
import static com.oplus.sos.host.HostPhone.waitForBackgroundWork;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.oplus.sos.host.HostKeyStore;
import com.oplus.sos.host.HostPhone;
import com.oplus.sos.ui.MessageSendConfirmActivity;
import com.oplus.sos.utils.MyContactPrefs;
import com.oplus.sos.utils.SOSCommonUtil;
import com.oplus.sos.utils.SosPrefs;
import com.oplus.sos.utils.SosSettingsUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SOSHelperAppTest {

    @Before
    public void setUp() {
        HostKeyStore.install();
    }

    @Test
    public void theEndOfAnEmergencyCallShowsTheAlarmGuideAndCountsDownToTheSosMessages() throws Exception {
        // The region code and the permissions are passed as plain strings; they cover calling,
        // SMS, phone state, fine, coarse and background location, background activity starts and
        // notifications.
        Application app = HostPhone.phoneIn("cn", "android.permission.CALL_PHONE", "android.permission.SEND_SMS",
                "android.permission.READ_PHONE_STATE", "android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_BACKGROUND_LOCATION",
                "android.permission.START_ACTIVITIES_FROM_BACKGROUND", "android.permission.POST_NOTIFICATIONS");
        HostPhone.online(app);
        SOSCommonUtil.saveSOSLicense(app, true);
        MyContactPrefs contacts = new MyContactPrefs(app);
        // Two saved contacts together with the send-message switch below are the conditions under
        // which the countdown screen is started.
        contacts.addContact(contacts.getContact("13800138000"));
        contacts.addContact(contacts.getContact("13900139000"));
        SosSettingsUtils.setSendMessageSwitch(true);
        TelephonyManager telephony = app.getSystemService(TelephonyManager.class);

        // The user dials 110 in the phone app, which tells this app; later the call ends.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "110");
        // The action string is matched as written, and the extras repeat the sub id and the number
        // set on the call state, so the app sees the same call from both sides.
        Intent dialing = new Intent("oplus.action.phone.EMERGERCY_DIALING");
        dialing.putExtra("subId", HostPhone.SUB_ID);
        dialing.putExtra("number", "110");
        app.sendBroadcast(dialing);
        // The broadcast's work must finish while the call is still off-hook; otherwise the switch
        // to idle could arrive before the app knows an emergency call is under way.
        waitForBackgroundWork();
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE, "110");
        // The work after the call ends runs in several rounds, so the wait is repeated to drain it
        // before any assertion reads the notification or the start queues.
        for (int i = 0; i < 10; i++) {
            waitForBackgroundWork();
        }

        // Alarm assistance is off: the guide notification offers it.
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // 1001 is the notification id the guide is looked up by, here and in the later checks that
        // it is gone.
        Notification guide = shadowOf(notifications).getNotification(1001);
        assertNotNull("no alarm-assistance guide", guide);
        assertEquals("Alarm assistance", guide.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // Exactly two actions; index 0 is the one used below as "Don't remind me".
        assertEquals(2, guide.actions.length);

        // Send-message is on and contacts are saved: the confirm countdown, which then hands over to the SOS messages.
        Intent confirm = shadowOf(app).getNextStartedActivity();
        assertEquals(MessageSendConfirmActivity.class.getName(), confirm.getComponent().getClassName());
        MessageSendConfirmActivity countdown = Robolectric.buildActivity(MessageSendConfirmActivity.class, confirm).setup().get();
        TextView seconds = countdown.findViewById(R.id.message_text);
        // The text counts down once per second: one second in it reads "4", and the further 5 s
        // below let it run out.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("4", seconds.getText().toString());
        // Empties the started-service queue so that the next getNextStartedService after the
        // countdown returns only the service the countdown starts, not the stop request from the
        // call's end.
        while (shadowOf(app).getNextStartedService() != null) {
            // the report service's stop request at the end of the call
        }
        // Advancing 5 s ends the countdown, and the background wait lets the hand-over to the
        // messages finish.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        waitForBackgroundWork();
        Intent sos = shadowOf(app).getNextStartedService();
        assertNotNull("the SOS messages did not start", sos);
        assertEquals("com.oplus.sos.service.SOSHelperService", sos.getComponent().getClassName());
        // The countdown passes isHangupPhone as true because the call has already ended by the
        // time the messages start.
        assertTrue(sos.getBooleanExtra("isHangupPhone", false));
        assertTrue(countdown.isFinishing());

        // "Don't remind me" on the guide.
        guide.actions[0].actionIntent.send();
        waitForBackgroundWork();
        assertNull(shadowOf(notifications).getNotification(1001));
        assertTrue(SosPrefs.INSTANCE.getBoolean("key_set_alarm_assistance_guide_notification_not_remind", false));

        // The next emergency call: no guide any more, and cancelling the countdown sends nothing.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "119");
        app.sendBroadcast(new Intent("oplus.action.phone.EMERGERCY_DIALING").putExtra("subId", HostPhone.SUB_ID).putExtra("number", "119"));
        waitForBackgroundWork();
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE, "119");
        for (int i = 0; i < 10; i++) {
            waitForBackgroundWork();
        }
        // With the flag stored, the guide is no longer posted, but the countdown still starts
        // because the send-message conditions are unchanged.
        assertNull(shadowOf(notifications).getNotification(1001));
        Intent again = shadowOf(app).getNextStartedActivity();
        assertEquals(MessageSendConfirmActivity.class.getName(), again.getComponent().getClassName());
        // The queue is drained again for the same reason as before, so the final assertion sees
        // only what the cancelled countdown might start.
        while (shadowOf(app).getNextStartedService() != null) {
            // the report service's stop request at the end of the call
        }
        MessageSendConfirmActivity cancelled = Robolectric.buildActivity(MessageSendConfirmActivity.class, again).setup().get();
        // On this screen the positive button cancels the countdown and finishes the activity.
        cancelled.findViewById(R.id.positive_button).performClick();
        assertTrue(cancelled.isFinishing());
        // 6 s is more than the whole countdown, so a null start here shows the cancel stopped the
        // hand-over rather than the check coming too early.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        waitForBackgroundWork();
        assertNull(shadowOf(app).getNextStartedService());
    }
}
