/*
 * Helpers that set up the phone's side of SMS for tests: a fresh SMS content provider, the app
 * made the default SMS app with its permissions, SMS rows in the phone's store, hand-built
 * SMS_DELIVER intents, and a conversation opened as a user would after an SMS arrives. settle lets
 * queued background work and main-looper callbacks run between steps.
 */
package com.selrorex.onemms.datamodel;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTelephony;

import java.io.ByteArrayOutputStream;

import telephony.SmsStoreProvider;

/**
 * The phone's SMS store for a test, and incoming SMS as the phone delivers them.
 */
public final class SmsTestSupport {
    private SmsTestSupport() {
    }

    public static void installSmsStore() {
        SmsStoreProvider.reset();
        // The same store answers both the sms and the mms-sms authority.
        Robolectric.setupContentProvider(SmsStoreProvider.class, "sms");
        Robolectric.setupContentProvider(SmsStoreProvider.class, "mms-sms");
    }

    /** A phone that sends SMS, with the app as the user set it up: the default SMS app, with its permissions. */
    public static void makeDefaultSmsApp(Context context) {
        Shadows.shadowOf(context.getPackageManager()).setSystemFeature(
                android.content.pm.PackageManager.FEATURE_TELEPHONY_MESSAGING, true);
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(context.getPackageName());
        Shadows.shadowOf((android.app.Application) context.getApplicationContext())
                .grantPermissions(com.selrorex.onemms.util.OsUtil.getMissingRequiredPermissions());
    }

    /** Lets background work and the main looper run for a while. */
    public static void settle() {
        for (int i = 0; i < 15; i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            ShadowLooper.idleMainLooper();
        }
    }

    public static void addPhoneSms(Context context, String address, String body, long date, int type) {
        ContentValues values = new ContentValues();
        values.put(Telephony.Sms.ADDRESS, address);
        values.put(Telephony.Sms.BODY, body);
        values.put(Telephony.Sms.DATE, date);
        values.put(Telephony.Sms.TYPE, type);
        // Rows go in already read, so imported conversations show no unread mark.
        values.put(Telephony.Sms.READ, 1);
        context.getContentResolver().insert(Telephony.Sms.CONTENT_URI, values);
    }

    /** An SMS_DELIVER intent carrying one GSM 7-bit SMS-DELIVER PDU. */
    public static Intent deliverIntent(String address, String body) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00);
        pdu.write(0x04);
        String digits = address.replace("+", "");
        // The address length byte counts digits, not bytes, with any plus sign removed; the byte
        // after it depends on whether the plus sign was there.
        pdu.write(digits.length());
        pdu.write(address.startsWith("+") ? 0x91 : 0x81);
        // Digits go in swapped pairs, low nibble first: 15550001 gives 0x51, 0x55, 0x00, 0x10. An
        // odd count fills the last high nibble with 0xF, so 12345 ends with 0xF5.
        for (int i = 0; i < digits.length(); i += 2) {
            int low = digits.charAt(i) - '0';
            int high = i + 1 < digits.length() ? digits.charAt(i + 1) - '0' : 0xF;
            pdu.write((high << 4) | low);
        }
        pdu.write(0x00);
        pdu.write(0x00);
        byte[] timestamp = {0x62, 0x21, 0x61, 0x21, 0x43, 0x65, 0x00};
        pdu.write(timestamp, 0, timestamp.length);
        // This length counts characters, not packed bytes, and fits in one byte only for bodies
        // under 256 characters.
        pdu.write(body.length());
        int bits = 0;
        int value = 0;
        // Packs each character's low seven bits end to end, least significant bits first. For
        // example, Hi (0x48, 0x69) gives 0xC8 inside the loop, and 0x34 is written after it.
        for (int i = 0; i < body.length(); i++) {
            value |= (body.charAt(i) & 0x7F) << bits;
            bits += 7;
            while (bits >= 8) {
                pdu.write(value & 0xFF);
                value >>= 8;
                bits -= 8;
            }
        }
        if (bits > 0) {
            // Writes the bits left over, fewer than eight, as a final byte.
            pdu.write(value & 0xFF);
        }
        Intent intent = new Intent(Telephony.Sms.Intents.SMS_DELIVER_ACTION);
        // The PDU goes in the pdus extra as an array of byte arrays, with format 3gpp, in the
        // shape the platform's SMS intents use.
        intent.putExtra("pdus", new Object[] {pdu.toByteArray()});
        intent.putExtra("format", "3gpp");
        return intent;
    }

    /** An SMS from the address arrives, and the user opens its conversation. */
    public static com.selrorex.onemms.ui.conversation.ConversationActivity openConversation(
            android.app.Application app, String address, String text) {
        new com.selrorex.onemms.sms.SmsDeliverReceiver().onReceive(app, deliverIntent(address, text));
        // The receiver must have started an activity whose _id extra holds the new conversation's
        // id; if it started none, this line throws.
        String id = Shadows.shadowOf(app).getNextStartedActivity().getStringExtra("_id");
        com.selrorex.onemms.ui.UIIntents.get().launchConversationActivity(app, id, null);
        // The activity is built from the intent that launchConversationActivity has just started.
        com.selrorex.onemms.ui.conversation.ConversationActivity activity = Robolectric.buildActivity(
                com.selrorex.onemms.ui.conversation.ConversationActivity.class,
                Shadows.shadowOf(app).getNextStartedActivity()).setup().get();
        settle();
        return activity;
    }
}
