/*
 * An alarm listener that, every two days, marks the signed pre-key as unregistered and queues a
 * new CreateSignedPreKeyJob to replace it.
 */
package com.network.message.service;

import android.content.Context;

import com.network.message.ObjectManager;
import com.network.message.jobs.CreateSignedPreKeyJob;
import com.network.message.util.TextSecurePreferences;

import org.whispersystems.jobqueue.JobManager;

/**
 * Replaces the signed pre-key every two days.
 */
public class RotateSignedPreKeyListener extends PersistentAlarmListener {
    /**
     * 2 × 86,400,000 = 172,800,000 ms.
     */
    private static final long INTERVAL = 2 * AlarmIntervals.DAY;

    public static void schedule(Context context) {
        schedule(context, RotateSignedPreKeyListener.class, INTERVAL);
    }

    @Override
    protected void onAlarm(Context context) {
        JobManager jobManager = ObjectManager.getInstance().getJobManager();
        // When the job manager is unavailable, this alarm does nothing and the flag stays set
        // until the next alarm.
        if (jobManager != null) {
            // This must run before the job is added; otherwise the job's early return on a
            // registered key would skip the rotation.
            TextSecurePreferences.setSignedPreKeyRegistered(context, false);
            jobManager.add(new CreateSignedPreKeyJob(context));
        }
    }
}
