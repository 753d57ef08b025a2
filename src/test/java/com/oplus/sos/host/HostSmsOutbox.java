package com.oplus.sos.host;

import android.app.PendingIntent;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.telephony.SubscriptionManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The phone's texting: SmsManager splits a text into SMS parts as the platform does (Robolectric
 * has no SMS service to ask for the subscription), and the outbox keeps every multipart text sent,
 * in order, with its destination and whole body (Robolectric keeps only the last one). Tests name
 * it in {@code @Config(shadows = HostSmsOutbox.class)}.
 */
@Implements(SmsManager.class)
public class HostSmsOutbox extends ShadowSmsManager {

    /** One sent text. */
    public static final class Text {
        public final String destination;
        public final String body;

        Text(String destination, String body) {
            this.destination = destination;
            this.body = body;
        }

        @Override
        public String toString() {
            return destination + ": " + body;
        }
    }

    private static final List<Text> SENT = Collections.synchronizedList(new ArrayList<>());

    @Implementation
    protected ArrayList<String> divideMessage(String text) {
        return SmsMessage.fragmentText(text, SubscriptionManager.getDefaultSmsSubscriptionId());
    }

    @Override
    @Implementation
    protected void sendMultipartTextMessage(String destinationAddress, String scAddress,
            ArrayList<String> parts, ArrayList<PendingIntent> sentIntents,
            ArrayList<PendingIntent> deliveryIntents) {
        super.sendMultipartTextMessage(destinationAddress, scAddress, parts, sentIntents, deliveryIntents);
        SENT.add(new Text(destinationAddress, String.join("", parts)));
    }

    /** The texts sent so far, oldest first. */
    public static List<Text> sent() {
        synchronized (SENT) {
            return new ArrayList<>(SENT);
        }
    }

    @Resetter
    public static void reset() {
        SENT.clear();
        ShadowSmsManager.reset();
    }
}
