/*
 * Robolectric tests of the splash screen that the conversation list starts and of the ad row in
 * its list. setUp seeds one inbox message, makes the app the default SMS app, marks the app as
 * installed now and reports the required permissions as acquired before any activity is built.
 * Each test then builds a ConversationListActivity and checks either the next activity it started
 * or what its list adapter returns for an ad row. Preferences written in one test step shape what
 * the next list built in the same test does.
 */
package com.selrorex.onemms.ui.conversationlist;

import static com.selrorex.onemms.datamodel.SmsTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.provider.Telephony;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.widget.TextView;

import com.selrorex.onemms.BugleApplication;
import com.selrorex.onemms.Factory;
import com.selrorex.onemms.code.R;
import com.selrorex.onemms.datamodel.SmsTestSupport;
import com.selrorex.onemms.ui.NewMyLoadingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SplashAndAdsTest {
    private Application mApp;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        // The store is installed before the message is added; the message from "5551" is dated
        // 1000 and goes to the inbox.
        SmsTestSupport.installSmsStore();
        SmsTestSupport.addPhoneSms(mApp, "5551", "first", 1000, Telephony.Sms.MESSAGE_TYPE_INBOX);
        SmsTestSupport.makeDefaultSmsApp(mApp);
        // Installed just now: the first days always show the splash.
        shadowOf(mApp.getPackageManager()).getInternalMutablePackageInfo(mApp.getPackageName())
                .firstInstallTime = System.currentTimeMillis();
        // This runs before any activity is built, and settle() follows it, so each list built in a
        // test starts after it.
        Factory.get().onRequiredPermissionsAcquired();
        settle();
    }

    @Test
    public void theFirstLaunchShowsTheSplashWhichIgnoresBackUntilItsTimeIsOverAndRecordsTheFailedAd() throws Exception {
        ConversationListActivity list = Robolectric.buildActivity(ConversationListActivity.class).setup().get();
        // The first intent the new list started must be the splash screen.
        Intent splashIntent = shadowOf(list).getNextStartedActivity();
        assertEquals(NewMyLoadingActivity.class.getName(), splashIntent.getComponent().getClassName());

        NewMyLoadingActivity splash = Robolectric.buildActivity(NewMyLoadingActivity.class, splashIntent).setup().get();
        assertEquals(mApp.getString(R.string.app_name),
                ((TextView) splash.findViewById(R.id.loading_app_name)).getText().toString());
        // A full Back press is both the key-down and the key-up event; the splash must still not
        // be finishing after both.
        splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(splash.isFinishing());
        // The splash waits for its ad; none loads, so the failed load is recorded and the next
        // list within the error interval shows no splash.
        Thread.sleep(7300);
        // After the real 7.3 second wait, this runs whatever the main looper has queued so the
        // splash can end.
        ShadowLooper.idleMainLooper();
        assertTrue(splash.isFinishing());
        // Only the presence of the error key is checked, not the time stored under it.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(mApp).contains("pref_key_ad_load_policy_time_error_start"));
        ConversationListActivity again = Robolectric.buildActivity(ConversationListActivity.class).setup().get();
        // A null next intent means this second list started no splash.
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void aUserWhoHidesAdsSeesNoSplash() {
        // commit() writes the flag at once, so the list built next already reads it.
        BugleApplication.getAppContext().getmDefaultPref().edit().putBoolean("hide_ads", true).commit();
        ConversationListActivity list = Robolectric.buildActivity(ConversationListActivity.class).setup().get();
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void theListAsksForItsAdRowOnlyWhenDueAndNoRowShowsWithoutAnAd() {
        ConversationListAdapter due = adapterOf(Robolectric.buildActivity(ConversationListActivity.class).setup().get());
        // On the first list the ad row is due, so a holder is built, yet the count stays 0 because
        // no ad loaded to fill it.
        assertNotNull(due.createInsertViewHolder(mApp, null, 0));
        assertEquals(0, due.getInsertCount());

        // Recording a load time now makes the next list's ad row not due, so its holder request
        // returns null.
        BugleApplication.getAppContext().getmAdLoadControl().setLoadTime();
        ConversationListAdapter notDue = adapterOf(Robolectric.buildActivity(ConversationListActivity.class).setup().get());
        assertNull(notDue.createInsertViewHolder(mApp, null, 0));
    }

    /**
     * Settles before reading the adapter from the list's RecyclerView; the cast holds only while
     * that adapter is a ConversationListAdapter.
     */
    private static ConversationListAdapter adapterOf(ConversationListActivity activity) {
        settle();
        return (ConversationListAdapter) ((RecyclerView) activity.findViewById(android.R.id.list)).getAdapter();
    }
}
