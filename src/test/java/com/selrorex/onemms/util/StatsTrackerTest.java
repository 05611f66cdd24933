package com.selrorex.onemms.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.analytics.Tracker;
import com.selrorex.onemms.BugleApplication;
import com.selrorex.onemms.util.tracker.TrackerHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StatsTrackerTest {

    @Test
    public void eventsReachTheAnalyticsAndSendsAreCappedPerDay() {
        StatsUtils.postThemeListClickEvent("com.theme.a", "", "com.theme.b");
        String logged = ShadowLog.getLogsForTag("AnalyticWrapper").get(0).msg;
        assertTrue(logged, logged.contains("pkg=com.theme.a") && logged.contains("launch_pkg=com.theme.b")
                && !logged.contains("dst_pkg"));

        Tracker tracker = BugleApplication.getAppContext().getTracker();
        TrackerHelper.sendScreenView(tracker, "ConversationList");
        assertTrue(ShadowLog.getLogsForTag("GATracker").get(0).msg.contains("ConversationList"));
        for (int i = 0; i < GaEventLimitUtil.MAX_SENDS_PER_DAY + 3; i++) {
            TrackerHelper.sendSentSms(tracker, true, 2);
        }
        int sent = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GATracker")) {
            if (item.msg.contains("dualsim success")) {
                sent++;
            }
        }
        assertEquals(GaEventLimitUtil.MAX_SENDS_PER_DAY, sent);
    }
}
