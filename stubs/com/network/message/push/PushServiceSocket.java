// Stand-in for the messaging module's push service (its server and GCM can't be had here): every
// request fails as an unreachable server does, with an IOException.
package com.network.message.push;

import org.whispersystems.libsignal.state.SignedPreKeyRecord;

import java.io.IOException;

public class PushServiceSocket {
    public PushServiceSocket(SignalServiceNetworkAccess networkAccess) {
    }

    public String registerGcmId() throws IOException {
        throw new IOException("push server unreachable");
    }

    public void setCurrentSignedPreKey(SignedPreKeyRecord signedPreKey) throws IOException {
        throw new IOException("push server unreachable");
    }
}
