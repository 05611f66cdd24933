package com.selrorex.onemms.ui.appsettings;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.ListView;

import com.common.bubble.module.custom.CustomSettingsActivity;
import com.selrorex.onemms.code.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationSoundTest {

    @Test
    public void theSoundIsChosenStoredAndNamedInTheSettings() {
        NotificationSettingsActivity settings = Robolectric.buildActivity(NotificationSettingsActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        Preference sound = fragment.findPreference(settings.getString(R.string.notification_sound_pref_key));
        fragment.getPreferenceScreen().onItemClick(null, null, 0, 0);

        Intent chooser = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(CustomSettingsActivity.class.getName(), chooser.getComponent().getClassName());
        CustomSettingsActivity sounds = Robolectric.buildActivity(CustomSettingsActivity.class, chooser).setup().get();
        ListView list = (ListView) sounds.findViewById(R.id.ringtone_list);
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(sounds).getResultCode());
        Intent chosen = shadowOf(sounds).getResultIntent();
        assertEquals("Silent", chosen.getStringExtra("ringtone_name"));

        shadowOf(settings).receiveResult(chooser, Activity.RESULT_OK, chosen);
        assertEquals("Silent", sound.getSummary().toString());
        assertEquals("Silent+", settings.getSharedPreferences("bugle", Context.MODE_PRIVATE)
                .getString(settings.getString(R.string.notification_sound_pref_key), null));
    }
}
