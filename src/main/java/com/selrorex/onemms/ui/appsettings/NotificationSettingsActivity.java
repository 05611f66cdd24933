/*
 * Hosts the notification settings screen: the activity applies its theme, shows the up arrow and
 * places a preference fragment in the content area, finishing when up is pressed. The fragment
 * loads its preferences into the "bugle" shared preferences file, opens a ringtone picker through
 * RingtoneUtil when the sound item is clicked, and keeps that item's summary in step with the
 * stored ringtone URI. The summary is refreshed on create, after the picker returns with request
 * code 1000 and RESULT_OK, and whenever the sound key changes between onStart and onStop, the only
 * span in which the fragment listens for changes.
 */
package com.selrorex.onemms.ui.appsettings;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.provider.Settings;
import android.view.MenuItem;

import com.selrorex.onemms.code.R;
import com.selrorex.onemms.ui.BasePreferenceFragment;
import com.selrorex.onemms.ui.BugleActionBarActivity;
import com.selrorex.onemms.util.RingtoneUtil;

/**
 * Activity for notification-related settings
 */
public class NotificationSettingsActivity extends BugleActionBarActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The up arrow is what makes onOptionsItemSelected receive android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        super.onApplyTheme();

        // replace removes any fragment already in the content area, such as one restored after
        // recreation, so only one settings fragment is shown.
        getFragmentManager().beginTransaction().replace(android.R.id.content,
                new NotificationSettingsFragment()).commit();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        final boolean handled;
        switch (menuItem.getItemId()) {
            // Up simply finishes, returning to whichever screen started this activity.
            case android.R.id.home:
                finish();
                handled = true;
                break;

            default:
                handled = super.onOptionsItemSelected(menuItem);
                break;
        }
        return handled;
    }

    public static class NotificationSettingsFragment extends BasePreferenceFragment
        implements OnSharedPreferenceChangeListener {

        private String mRingtonePreferenceKey;
        private Preference mRingtonePreference;
        private Preference mVibratePreference;

        @Override
        public void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Must be set before addPreferencesFromResource so the inflated preferences read and
            // write the "bugle" file instead of the default shared preferences.
            getPreferenceManager().setSharedPreferencesName("bugle");
            addPreferencesFromResource(R.xml.preferences_notification);

            // Kept in a field because updateSoundSummary and onSharedPreferenceChanged both
            // compare against it.
            mRingtonePreferenceKey = getString(R.string.notification_sound_pref_key);
            // Both keys must exist in preferences_notification; the ringtone preference is
            // dereferenced right below.
            mRingtonePreference = findPreference(mRingtonePreferenceKey);
            mVibratePreference = findPreference(
                    getString(R.string.notification_vibration_pref_key));

            mRingtonePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    handleClickRingtone();
                    // Returning true marks the click as handled, so no default click handling
                    // runs.
                    return true;
                }
            });

            updateSoundSummary(getPreferenceManager().getSharedPreferences());
        }


        /**
         * Builds a picker intent for the currently stored ringtone; when RingtoneUtil returns no
         * intent nothing is launched, and request code 1000 is matched in onActivityResult.
         */
        private void handleClickRingtone() {
            final String ringtoneStr = RingtoneUtil.getNotificationRingtoneStr();
            final Intent onemmsIntent = RingtoneUtil.createRingtoneIntent(getActivity(), ringtoneStr, getView());
            if (onemmsIntent != null) {
                startActivityForResult(onemmsIntent, 1000);
            }
        }

        /**
         * Shows the stored ringtone's name as the sound item's summary, first seeding the system
         * default notification URI when nothing is stored under the key.
         */
        private void updateSoundSummary(SharedPreferences prefs) {
            String ringToneUri = prefs.getString(mRingtonePreferenceKey, null);
            if (ringToneUri == null) {
                ringToneUri = Settings.System.DEFAULT_NOTIFICATION_URI.toString();
                // Called from onCreate, this write happens before onStart registers the listener;
                // a write while registered fires onSharedPreferenceChanged once more, which then
                // finds a value and does not write again.
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(mRingtonePreferenceKey, ringToneUri);
                editor.apply();
            }

            // Both the raw URI string and its parsed form are handed to RingtoneUtil.
            final String ringToneTitle =
                    RingtoneUtil.getRingtoneName(mRingtonePreference.getContext(), ringToneUri, Uri.parse(ringToneUri));
            mRingtonePreference.setSummary(ringToneTitle);
        }

        @Override
        public void onStart() {
            super.onStart();

            // Listening only while started keeps summary updates to the visible screen and
            // releases the listener when the fragment stops.
            getPreferenceScreen().getSharedPreferences()
                    .registerOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onStop() {
            super.onStop();

            getPreferenceScreen().getSharedPreferences()
                    .unregisterOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onResume() {
            super.onResume();
        }

        @Override
        public void onActivityResult(final int requestCode, final int resultCode,
                                     final Intent onemmsIntent) {
            super.onActivityResult(requestCode, resultCode, onemmsIntent);
            // A cancelled picker or another request code changes nothing; on success RingtoneUtil
            // handles the returned intent and the summary is read again from preferences.
            if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
                RingtoneUtil.handleRingtoneResult(getActivity(), onemmsIntent);
                updateSoundSummary(getPreferenceManager().getSharedPreferences());
            }
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Changes to any other key, such as vibration, leave the summary alone.
            if (key.equals(mRingtonePreferenceKey)) {
                updateSoundSummary(sharedPreferences);
            }
        }
    }

}
