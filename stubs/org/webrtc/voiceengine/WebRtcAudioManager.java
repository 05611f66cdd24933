// Stand-in for WebRTC's audio manager (the media engine is not served): a no-op.
package org.webrtc.voiceengine;

public class WebRtcAudioManager {
    public static void setBlacklistDeviceForOpenSLESUsage(boolean enable) {
    }
}
