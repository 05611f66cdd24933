/*
 * Dagger module that supplies a PushServiceSocket to the two jobs it names for injection,
 * GcmRefreshJob and CreateSignedPreKeyJob. complete = false lets their other injected types, such
 * as the key store, come from other modules in the same graph.
 */
package com.network.message.dependencies;

import android.content.Context;

import com.network.message.jobs.CreateSignedPreKeyJob;
import com.network.message.jobs.GcmRefreshJob;
import com.network.message.push.PushServiceSocket;
import com.network.message.push.SignalServiceNetworkAccess;

import dagger.Module;
import dagger.Provides;

/**
 * Gives the jobs their connection to the push service.
 */
@Module(complete = false, injects = {GcmRefreshJob.class, CreateSignedPreKeyJob.class})
public class SignalCommunicationModule {
    private final Context mContext;
    private final SignalServiceNetworkAccess mNetworkAccess;

    public SignalCommunicationModule(Context context, SignalServiceNetworkAccess networkAccess) {
        mContext = context;
        mNetworkAccess = networkAccess;
    }

    @Provides
    PushServiceSocket providePushServiceSocket() {
        // Without a scope annotation, each injected field gets its own socket, built on the
        // network access passed to the constructor.
        return new PushServiceSocket(mNetworkAccess);
    }
}
