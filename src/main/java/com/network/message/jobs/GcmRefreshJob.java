/*
 * A queued job that asks the push service for a GCM registration id and saves it, along with the
 * time it was set. It shares the job pattern of CreateSignedPreKeyJob: an injected socket, retries
 * only on IOException, and a failure counter that rises on cancel and resets on success.
 */
package com.network.message.jobs;

import android.content.Context;

import com.network.message.dependencies.InjectableType;
import com.network.message.push.PushServiceSocket;
import com.network.message.util.TextSecurePreferences;

import org.whispersystems.jobqueue.Job;

import java.io.IOException;

import javax.inject.Inject;

/**
 * Gets a fresh GCM registration id from the push service and keeps it with its time.
 */
public class GcmRefreshJob extends Job implements InjectableType {
    private static final int RETRIES = 3;

    @Inject transient PushServiceSocket pushServiceSocket;

    private final transient Context context;

    public GcmRefreshJob(Context context) {
        super(RETRIES);
        this.context = context.getApplicationContext();
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Exception {
        // If this throws, nothing below runs, so the stored id, its time and the counter keep
        // their old values.
        String registrationId = pushServiceSocket.registerGcmId();
        TextSecurePreferences.setGcmRegistrationId(context, registrationId);
        // Success clears the count of earlier failed attempts.
        TextSecurePreferences.setGcmRefreshFailureCount(context, 0);
    }

    @Override
    public boolean onShouldRetry(Exception exception) {
        // Any other exception type is not retried and cancels the job.
        return exception instanceof IOException;
    }

    @Override
    public void onCanceled() {
        // Each cancelled job adds one to the stored count; the increment happens in onCanceled
        // only.
        TextSecurePreferences.setGcmRefreshFailureCount(context, TextSecurePreferences.getGcmRefreshFailureCount(context) + 1);
    }
}
