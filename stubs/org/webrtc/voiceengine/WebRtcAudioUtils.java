// Stand-in for WebRTC's audio utilities (the media engine is not served): a no-op.
package org.webrtc.voiceengine;

public class WebRtcAudioUtils {
    public static void setWebRtcBasedAcousticEchoCanceler(boolean enable) {
    }
}
