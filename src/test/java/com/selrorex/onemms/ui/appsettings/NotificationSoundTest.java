/*
 * Drives the notification sound setting end to end under Robolectric. One test opens the settings
 * screen, picks the first entry in the sound chooser, and checks both the preference summary and
 * the value stored in the "bugle" preferences. The other test stores a sound directly, delivers an
 * SMS broadcast, and checks which media player starts and whether the vibrator runs. As both tests
 * show, the stored value is a display name, a plus sign, then a sound URI, and the URI is empty
 * for Silent.
 */
package com.selrorex.onemms.ui.appsettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Vibrator;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.ListView;

import com.common.bubble.module.custom.CustomSettingsActivity;
import com.selrorex.onemms.code.R;
import com.selrorex.onemms.datamodel.SmsTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationSoundTest {

    @Test
    public void theSoundIsChosenStoredAndNamedInTheSettings() {
        NotificationSettingsActivity settings = Robolectric.buildActivity(NotificationSettingsActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // The settings screen hosts its preferences in a fragment placed in the
        // android.R.id.content container. It is looked up only after the main looper has run, so
        // the fragment is attached by then.
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        Preference sound = fragment.findPreference(settings.getString(R.string.notification_sound_pref_key));
        // Clicking position 0 of the preference screen must start the sound chooser for a result,
        // as the next lines check. The sound preference found above is kept so its summary can be
        // read once the result comes back.
        fragment.getPreferenceScreen().onItemClick(null, null, 0, 0);

        Intent chooser = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(CustomSettingsActivity.class.getName(), chooser.getComponent().getClassName());
        CustomSettingsActivity sounds = Robolectric.buildActivity(CustomSettingsActivity.class, chooser).setup().get();
        ListView list = (ListView) sounds.findViewById(R.id.ringtone_list);
        // Row 0 of the chooser list is picked. The assertions expect that row to be Silent, and
        // the chooser to finish with RESULT_OK and the name in the ringtone_name extra.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(sounds).getResultCode());
        Intent chosen = shadowOf(sounds).getResultIntent();
        assertEquals("Silent", chosen.getStringExtra("ringtone_name"));

        // Feeding the chooser's result back to the settings activity updates the summary. It also
        // writes "Silent+" under the sound key: the name, a plus sign and an empty URI.
        shadowOf(settings).receiveResult(chooser, Activity.RESULT_OK, chosen);
        assertEquals("Silent", sound.getSummary().toString());
        assertEquals("Silent+", settings.getSharedPreferences("bugle", Context.MODE_PRIVATE)
                .getString(settings.getString(R.string.notification_sound_pref_key), null));
    }

    @Test
    public void anIncomingSmsPlaysTheChosenSoundAndVibratesAsSet() {
        Application app = RuntimeEnvironment.getApplication();
        SmsTestSupport.installSmsStore();
        SmsTestSupport.makeDefaultSmsApp(app);
        final List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every MediaPlayer the app creates is captured through the create listener. This lets the
        // test read the data source and state of the first player and, in the second half, check
        // that none was made.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        DataSource chime = DataSource.toDataSource(app, Uri.parse("content://chime"));
        ShadowMediaPlayer.addMediaInfo(chime, new ShadowMediaPlayer.MediaInfo(500, 0));
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        SharedPreferences prefs = app.getSharedPreferences("bugle", Context.MODE_PRIVATE);
        prefs.edit().putString(app.getString(R.string.notification_sound_pref_key), "Chime+content://chime").commit();

        app.sendBroadcast(SmsTestSupport.deliverIntent("5551", "ding"));
        ShadowLooper.idleMainLooper();
        assertEquals(chime, players.get(0).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());

        // Both observers are reset so the second delivery is judged on its own. The player list is
        // emptied and any running vibration is cancelled before Silent and vibration off are
        // stored.
        players.clear();
        ((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).cancel();
        prefs.edit().putString(app.getString(R.string.notification_sound_pref_key), "Silent+")
                .putBoolean(app.getString(R.string.notification_vibration_pref_key), false).commit();
        app.sendBroadcast(SmsTestSupport.deliverIntent("5551", "quiet"));
        ShadowLooper.idleMainLooper();
        assertTrue(players.isEmpty());
        assertFalse(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
    }
}
