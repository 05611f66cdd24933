/*
 * A queued job that creates this device's signed pre-key, stores it locally and then uploads it.
 * It keeps its progress in TextSecurePreferences: the registered flag makes it a no-op until
 * something clears that flag, as the rotation alarm does, and the failure count rises on cancel
 * and returns to 0 on success. Its store and socket are injected after construction, so both must
 * be set before onRun.
 */
package com.network.message.jobs;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.network.message.dependencies.InjectableType;
import com.network.message.push.PushServiceSocket;
import com.network.message.util.TextSecurePreferences;

import org.whispersystems.jobqueue.Job;
import org.whispersystems.libsignal.IdentityKeyPair;
import org.whispersystems.libsignal.state.SignedPreKeyRecord;
import org.whispersystems.libsignal.state.SignedPreKeyStore;
import org.whispersystems.libsignal.util.KeyHelper;

import java.io.IOException;

import javax.inject.Inject;

/**
 * Makes this device's signed pre-key (and its identity key the first time), keeps it, and hands
 * it to the push service; once the service has it, the key counts as registered.
 */
public class CreateSignedPreKeyJob extends Job implements InjectableType {
    private static final String TAG = CreateSignedPreKeyJob.class.getSimpleName();
    /**
     * Passed to Job as the retry budget for failures that onShouldRetry accepts.
     */
    private static final int RETRIES = 3;

    /**
     * transient because the graph injects these again when the job runs; they are not saved with
     * the job.
     */
    @Inject transient SignedPreKeyStore signedPreKeyStore;
    @Inject transient PushServiceSocket pushServiceSocket;

    private final transient Context context;

    public CreateSignedPreKeyJob(Context context) {
        super(RETRIES);
        // The application context is kept so the job holds no reference to a short-lived activity.
        this.context = context.getApplicationContext();
    }

    @Override
    public void onAdded() {
    }

    @Override
    public void onRun() throws Exception {
        // Returning here makes a repeated or duplicate run harmless once the upload has succeeded.
        if (TextSecurePreferences.isSignedPreKeyRegistered(context)) {
            Log.w(TAG, "signed pre-key already registered");
            return;
        }
        IdentityKeyPair identityKeyPair = getOrCreateIdentityKeyPair();
        // A fresh random id bounded by 0xFFFFFF is drawn on every run, so a retry after a failed
        // upload produces and stores a different key.
        int signedPreKeyId = KeyHelper.getRandomSequence(0xFFFFFF);
        SignedPreKeyRecord record = KeyHelper.generateSignedPreKey(identityKeyPair, signedPreKeyId);
        // The key is stored locally before upload, so the server never holds a key that this
        // device lacks.
        signedPreKeyStore.storeSignedPreKey(signedPreKeyId, record);
        pushServiceSocket.setCurrentSignedPreKey(record);
        // The flag is set only after setCurrentSignedPreKey returns; if the upload throws, the
        // flag stays false and the next attempt runs the whole method again.
        TextSecurePreferences.setSignedPreKeyRegistered(context, true);
        TextSecurePreferences.setSignedPreKeyFailureCount(context, 0);
    }

    /**
     * Returns the identity key pair saved as NO_WRAP Base64, or generates one, saves it the same
     * way and returns it, so every later run signs with the same identity.
     */
    private IdentityKeyPair getOrCreateIdentityKeyPair() throws Exception {
        String serialized = TextSecurePreferences.getIdentityKeyPair(context);
        if (serialized != null) {
            return new IdentityKeyPair(Base64.decode(serialized, Base64.NO_WRAP));
        }
        IdentityKeyPair identityKeyPair = KeyHelper.generateIdentityKeyPair();
        TextSecurePreferences.setIdentityKeyPair(context, Base64.encodeToString(identityKeyPair.serialize(), Base64.NO_WRAP));
        return identityKeyPair;
    }

    @Override
    public boolean onShouldRetry(Exception exception) {
        // Only network-type IOExceptions are retried; any other exception, such as a malformed
        // stored identity key, ends the job at once and leads to onCanceled.
        return exception instanceof IOException;
    }

    @Override
    public void onCanceled() {
        // Counts jobs that gave up; for example, 2 becomes 3, and a later successful run sets it
        // back to 0.
        TextSecurePreferences.setSignedPreKeyFailureCount(context, TextSecurePreferences.getSignedPreKeyFailureCount(context) + 1);
    }
}
