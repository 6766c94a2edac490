/*
 * Stand-in for the Agora RTC SDK's IRtcEngineEventHandler (io.agora.rtc), whose native engine does
 * not load here: the callbacks the app overrides, with empty bodies, and the result types they carry.
 */
package io.agora.rtc;

public abstract class IRtcEngineEventHandler {

    public static class AudioVolumeInfo {
        public int uid;
        public int volume;
    }

    public static class RtcStats {
    }

    public static class RemoteVideoStats {
        public int uid;
    }

    public static class LastmileProbeResult {
        public int state;
        public int rtt;
    }

    public void onAudioMixingStateChanged(int state, int errorCode) {}

    public void onAudioRouteChanged(int routing) {}

    public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {}

    public void onConnectionLost() {}

    public void onConnectionStateChanged(int state, int reason) {}

    public void onError(int err) {}

    public void onFirstLocalVideoFrame(int width, int height, int elapsed) {}

    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {}

    public void onLastmileProbeResult(LastmileProbeResult result) {}

    public void onLastmileQuality(int quality) {}

    public void onLeaveChannel(RtcStats stats) {}

    public void onRemoteVideoStateChanged(int uid, int state, int reason, int elapsed) {}

    public void onRemoteVideoStats(RemoteVideoStats stats) {}

    public void onRtcStats(RtcStats stats) {}

    public void onStreamMessage(int uid, int streamId, byte[] data) {}

    public void onStreamMessageError(int uid, int streamId, int error, int missed, int cached) {}

    public void onUserJoined(int uid, int elapsed) {}

    public void onUserOffline(int uid, int reason) {}

    public void onWarning(int warn) {}
}
