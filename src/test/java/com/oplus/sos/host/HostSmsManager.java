package com.oplus.sos.host;

import android.app.PendingIntent;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.telephony.SubscriptionManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's outbox: Robolectric's SmsManager shadow keeps only the last text sent, so this one
 * also keeps every text, single or multipart, in the order sent (number, whole text, its sent
 * intents). The default manager's subscription is the phone's default SMS subscription (the
 * radio's SMS service that Robolectric lacks would name it).
 * Tests name it in @Config(shadows = ...).
 */
@Implements(SmsManager.class)
public class HostSmsManager extends ShadowSmsManager {
    /** One text as handed to the radio. */
    public static final class Sent {
        public final String destination;
        public final String text;
        public final List<PendingIntent> sentIntents;

        Sent(String destination, String text, List<PendingIntent> sentIntents) {
            this.destination = destination;
            this.text = text;
            this.sentIntents = sentIntents;
        }
    }

    private static final List<Sent> outbox = new ArrayList<>();

    @RealObject
    private SmsManager realManager;

    @Implementation
    protected int getSubscriptionId() {
        int subId = ReflectionHelpers.getField(realManager, "mSubId");
        return subId == SubscriptionManager.DEFAULT_SUBSCRIPTION_ID
                ? SubscriptionManager.getDefaultSmsSubscriptionId() : subId;
    }

    /** Splits a text into SMS parts as the platform does. */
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
        synchronized (outbox) {
            outbox.add(new Sent(destinationAddress, String.join("", parts),
                    sentIntents == null ? new ArrayList<>() : new ArrayList<>(sentIntents)));
        }
    }

    /** A single-part text, as the medical and alarm reports send theirs. */
    @Override
    @Implementation
    protected void sendTextMessage(String destinationAddress, String scAddress, String text,
            PendingIntent sentIntent, PendingIntent deliveryIntent) {
        super.sendTextMessage(destinationAddress, scAddress, text, sentIntent, deliveryIntent);
        List<PendingIntent> sentIntents = new ArrayList<>();
        if (sentIntent != null) {
            sentIntents.add(sentIntent);
        }
        synchronized (outbox) {
            outbox.add(new Sent(destinationAddress, text, sentIntents));
        }
    }

    /** The texts sent so far, oldest first. */
    public static List<Sent> sent() {
        synchronized (outbox) {
            return new ArrayList<>(outbox);
        }
    }

    public static void clear() {
        synchronized (outbox) {
            outbox.clear();
        }
    }

    @Resetter
    public static void reset() {
        clear();
        ShadowSmsManager.reset();
    }
}
