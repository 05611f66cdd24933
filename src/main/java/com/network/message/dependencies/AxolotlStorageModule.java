/*
 * Dagger module that binds SignedPreKeyStore to a SignedPreKeyPreferenceStore built on the context
 * given here. complete = false lets it depend on other modules, and library = true lets its
 * bindings go unused.
 */
package com.network.message.dependencies;

import android.content.Context;

import com.network.message.crypto.SignedPreKeyPreferenceStore;

import org.whispersystems.libsignal.state.SignedPreKeyStore;

import dagger.Module;
import dagger.Provides;

/**
 * Gives the jobs this device's key stores.
 */
@Module(complete = false, library = true)
public class AxolotlStorageModule {
    private final Context mContext;

    public AxolotlStorageModule(Context context) {
        mContext = context;
    }

    @Provides
    SignedPreKeyStore provideSignedPreKeyStore() {
        // Each injection gets a new store; without a scope annotation, Dagger caches nothing here.
        return new SignedPreKeyPreferenceStore(mContext);
    }
}
