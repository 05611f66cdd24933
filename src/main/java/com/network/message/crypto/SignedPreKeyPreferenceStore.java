/*
 * Keeps each signed pre-key record as Base64 text under its id written in decimal, in a private
 * preferences file named signed_prekeys; each read decodes and parses the record back.
 */
package com.network.message.crypto;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import org.whispersystems.libsignal.InvalidKeyIdException;
import org.whispersystems.libsignal.state.SignedPreKeyRecord;
import org.whispersystems.libsignal.state.SignedPreKeyStore;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Signed pre-keys of this device, serialized in their own preferences file.
 */
public class SignedPreKeyPreferenceStore implements SignedPreKeyStore {
    private final SharedPreferences mPrefs;

    public SignedPreKeyPreferenceStore(Context context) {
        mPrefs = context.getSharedPreferences("signed_prekeys", Context.MODE_PRIVATE);
    }

    @Override
    public SignedPreKeyRecord loadSignedPreKey(int signedPreKeyId) throws InvalidKeyIdException {
        // An id that was never stored gives null here and is reported as InvalidKeyIdException, as
        // is a record that doesn't parse.
        String serialized = mPrefs.getString(String.valueOf(signedPreKeyId), null);
        if (serialized == null) {
            throw new InvalidKeyIdException("no signed pre-key " + signedPreKeyId);
        }
        try {
            return new SignedPreKeyRecord(Base64.decode(serialized, Base64.NO_WRAP));
        } catch (IOException e) {
            throw new InvalidKeyIdException(e);
        }
    }

    @Override
    public List<SignedPreKeyRecord> loadSignedPreKeys() {
        List<SignedPreKeyRecord> records = new ArrayList<SignedPreKeyRecord>();
        // Every entry in the file is taken as a record; one that fails to parse is logged and
        // skipped, so the list may be shorter than the file.
        for (Map.Entry<String, ?> entry : mPrefs.getAll().entrySet()) {
            try {
                records.add(new SignedPreKeyRecord(Base64.decode((String) entry.getValue(), Base64.NO_WRAP)));
            } catch (IOException e) {
                android.util.Log.w("SignedPreKeyStore", "bad record " + entry.getKey(), e);
            }
        }
        return records;
    }

    @Override
    public void storeSignedPreKey(int signedPreKeyId, SignedPreKeyRecord record) {
        // commit writes synchronously before returning; NO_WRAP keeps the text on one line and
        // matches the decode flags.
        mPrefs.edit().putString(String.valueOf(signedPreKeyId), Base64.encodeToString(record.serialize(), Base64.NO_WRAP)).commit();
    }

    @Override
    public boolean containsSignedPreKey(int signedPreKeyId) {
        return mPrefs.contains(String.valueOf(signedPreKeyId));
    }

    @Override
    public void removeSignedPreKey(int signedPreKeyId) {
        // Removing an id that isn't stored leaves the file unchanged.
        mPrefs.edit().remove(String.valueOf(signedPreKeyId)).commit();
    }
}
