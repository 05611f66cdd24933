// Stand-in for WebRTC's PeerConnectionFactory (the media engine is not served): initialize does nothing.
package org.webrtc;

import android.content.Context;

public class PeerConnectionFactory {

    public static class InitializationOptions {
        final Context mContext;

        private InitializationOptions(Context context) {
            mContext = context;
        }

        public static Builder builder(Context context) {
            return new Builder(context);
        }

        public static class Builder {
            private final Context mContext;

            Builder(Context context) {
                mContext = context;
            }

            public InitializationOptions createInitializationOptions() {
                return new InitializationOptions(mContext);
            }
        }
    }

    /**
     * Does nothing here, whereas WebRTC's initialize loads and sets up its native library.
     */
    public static void initialize(InitializationOptions options) {
    }
}
