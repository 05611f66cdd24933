package com.selrorex.onemms.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.common.bubble.module.custom.CustomSettingsActivity;
import com.selrorex.onemms.Factory;
import com.selrorex.onemms.code.R;

public class RingtoneUtil {
    /**
     * Resolves the notification sound to a URI. A null argument reads the stored preference
     * instead. Stored values have the form "name+uri" and are split at the last '+', so a name
     * may contain '+' (a ringtone URI has none).
     */
    public static Uri getNotificationRingtoneUri(String notifStr) {
        Uri notifUri = null;
        if (notifStr == null) {
            BuglePrefs prefs = BuglePrefs.getApplicationPrefs();
            Context context = Factory.get().getApplicationContext();
            String keyNotificationSound = context.getString(R.string.notification_sound_pref_key);
            notifStr = prefs.getString(keyNotificationSound, null);
        }
        if (!TextUtils.isEmpty(notifStr)) {
            String uriStr = notifStr;
            if (notifStr.contains("+")) {
                uriStr = notifStr.substring(notifStr.lastIndexOf("+") + 1, notifStr.length());
            }
            // A value with no '+' is parsed whole as a URI.
            notifUri = Uri.parse(uriStr);
        } else if (notifStr == null) {
            // if the user has never selected, we will special handle it for default ringtone
            notifUri = Settings.System.DEFAULT_NOTIFICATION_URI;
        }
        // An empty stored value returns null, not the default notification URI. Only a null value,
        // meaning never chosen, falls back to the default.
        return notifUri;
    }

    public static Intent createRingtoneIntent(Context context, String notifStr, View view) {
        String curRingtoneName = "";
        String curRingtoneUriStr = "";
        // Without a '+', both extras are sent as empty strings rather than null.
        if (!TextUtils.isEmpty(notifStr) && notifStr.contains("+")) {
            curRingtoneName = notifStr.substring(0, notifStr.lastIndexOf("+"));
            curRingtoneUriStr = notifStr.substring(notifStr.lastIndexOf("+") + 1, notifStr.length());
        }
        return createRingtoneIntent(context, curRingtoneName, curRingtoneUriStr, view);
    }

    public static Intent createRingtoneIntent(Context context, String curRingtoneName, String curRingtoneUriStr, View view) {
        Intent intent = null;
        // A null context returns a null intent, so callers must check before starting it.
        if (context != null) {
            intent = new Intent();
            intent.setClass(context, CustomSettingsActivity.class);
            intent.putExtra("needAddBubble", false);
            intent.putExtra("ringtone_name", curRingtoneName);
            intent.putExtra("ringtone_uri_str", curRingtoneUriStr);
        }
        return intent;
    }

    public static String getNotificationRingtoneStr() {
        BuglePrefs prefs = BuglePrefs.getApplicationPrefs();
        Context context = Factory.get().getApplicationContext();
        String keyNotificationSound = context.getString(R.string.notification_sound_pref_key);
        return prefs.getString(keyNotificationSound, null);
    }

    public static String getRingtoneName(Context context, String notifStr, Uri notifUri) {
        // The silent title is the result when there is neither a "name+uri" value nor a URI.
        String ringtoneName = context.getString(R.string.silent_ringtone);
        if (!TextUtils.isEmpty(notifStr) && notifStr.contains("+")) {
            ringtoneName = notifStr.substring(0, notifStr.lastIndexOf("+"));
        } else if (notifUri != null) {
            Ringtone ringtone = RingtoneManager.getRingtone(context, notifUri);
            if (ringtone != null) {
                ringtoneName = ringtone.getTitle(context);
            }

            // If the ringtone title can't be fetched, fall back to the name
            // stored in the notification sound preference
            if (TextUtils.isEmpty(ringtoneName)) {
                // Re-reads the preference, replacing the argument, to find a stored name when the
                // ringtone has no title.
                notifStr = getNotificationRingtoneStr();
                if (!TextUtils.isEmpty(notifStr) && notifStr.contains("+")) {
                    ringtoneName = notifStr.substring(0, notifStr.lastIndexOf("+"));
                }
            }
        }
        return ringtoneName;
    }

    public static void handleRingtoneResult(Context context, Intent data) {
        if (context != null && data != null) {
            String ringtoneName = data.getStringExtra("ringtone_name");
            String ringtoneUriStr = data.getStringExtra("ringtone_uri_str");

            SharedPreferences prefs = context.getSharedPreferences("bugle", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            String keyNotifPref = context.getString(R.string.notification_sound_pref_key);
            // Written in the "name+uri" form that the other methods split at the last '+'. A
            // missing extra is written as the text "null".
            editor.putString(keyNotifPref, ringtoneName + "+" + ringtoneUriStr);
            editor.apply();
            Toast.makeText(context, ringtoneName, Toast.LENGTH_LONG).show();
        }
    }
}
