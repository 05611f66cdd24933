package com.selrorex.onemms.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.analytics.Tracker;
import com.selrorex.onemms.BugleApplication;
import com.selrorex.onemms.util.tracker.TrackerHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StatsTrackerTest {

    @Test
    public void eventsReachTheAnalyticsAndSendsAreCappedPerDay() {
        // The empty second argument is expected to leave dst_pkg out of the logged event. The
        // other two values appear as pkg and launch_pkg.
        StatsUtils.postThemeListClickEvent("com.theme.a", "", "com.theme.b");
        String logged = ShadowLog.getLogsForTag("AnalyticWrapper").get(0).msg;
        assertTrue(logged, logged.contains("pkg=com.theme.a") && logged.contains("launch_pkg=com.theme.b")
                && !logged.contains("dst_pkg"));

        Tracker tracker = BugleApplication.getAppContext().getTracker();
        TrackerHelper.sendScreenView(tracker, "ConversationList");
        assertTrue(ShadowLog.getLogsForTag("GATracker").get(0).msg.contains("ConversationList"));
        // An earlier day's count goes; two actions mixed keep their own caps.
        RuntimeEnvironment.getApplication().getSharedPreferences("ga_event_limit", 0).edit()
                .putInt("recv_sms_20000101", 3).commit();
        // Take MAX_SENDS_PER_DAY as N. Each action is tried N+3 times, interleaved with the other.
        // Exactly N of each must be logged, so the three extras of each are dropped without using
        // up the other action's cap.
        for (int i = 0; i < GaEventLimitUtil.MAX_SENDS_PER_DAY + 3; i++) {
            TrackerHelper.sendSentSms(tracker, true, 2);
            TrackerHelper.sendRecvSms(tracker, true, 2);
        }
        int sent = 0;
        int received = 0;
        // Hits are counted by action name in the logged map. The earlier ConversationList screen
        // view contains neither name, so it is not counted.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GATracker")) {
            sent += item.msg.contains("send_sms") ? 1 : 0;
            received += item.msg.contains("recv_sms") ? 1 : 0;
        }
        assertEquals(GaEventLimitUtil.MAX_SENDS_PER_DAY, sent);
        assertEquals(GaEventLimitUtil.MAX_SENDS_PER_DAY, received);
        // The old-day key was seeded with a count of 3. It must be gone, and received still
        // reaches the full N, so that stale count did not reduce today's allowance.
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("ga_event_limit", 0)
                .contains("recv_sms_20000101"));
    }
}
