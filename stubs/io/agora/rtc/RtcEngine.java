/*
 * Stand-in for the Agora RTC SDK's RtcEngine (io.agora.rtc). The real engine is a native library
 * that does not load here, so no audio or video flows: this keeps the channel and the flags the
 * app sets, and reports joining and leaving to the event handler, so the call logic runs.
 */
package io.agora.rtc;

import android.content.Context;
import android.view.SurfaceView;

import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

public class RtcEngine {

    private final IRtcEngineEventHandler handler;
    private String channel;
    private int connectionState = Constants.CONNECTION_STATE_DISCONNECTED;
    private boolean videoEnabled;
    private boolean speakerphone;

    protected RtcEngine(IRtcEngineEventHandler handler) {
        this.handler = handler;
    }

    public static RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        return new RtcEngine(handler);
    }

    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    public static String getErrorDescription(int error) {
        return "error " + error;
    }

    /** Returns 0, the success code, and reports the join to the handler. */
    public int joinChannel(String token, String channelName, String optionalInfo, int uid) {
        if (channelName == null) return -2;
        channel = channelName;
        connectionState = Constants.CONNECTION_STATE_CONNECTED;
        if (handler != null) {
            handler.onConnectionStateChanged(connectionState, 0);
            handler.onJoinChannelSuccess(channelName, uid, 0);
        }
        return 0;
    }

    public int leaveChannel() {
        if (channel == null) return 0;
        channel = null;
        connectionState = Constants.CONNECTION_STATE_DISCONNECTED;
        if (handler != null) handler.onLeaveChannel(new IRtcEngineEventHandler.RtcStats());
        return 0;
    }

    public int getConnectionState() {
        return connectionState;
    }

    public int setVideoEncoderConfiguration(VideoEncoderConfiguration config) { return 0; }

    public int enableVideo() { videoEnabled = true; return 0; }

    public int disableVideo() { videoEnabled = false; return 0; }

    public int enableLocalVideo(boolean enabled) { return 0; }

    public int muteLocalVideoStream(boolean muted) { return 0; }

    public int muteLocalAudioStream(boolean muted) { return 0; }

    public int muteRemoteVideoStream(int uid, boolean muted) { return 0; }

    public int switchCamera() { return 0; }

    public int setEnableSpeakerphone(boolean enabled) { speakerphone = enabled; return 0; }

    public boolean isSpeakerphoneEnabled() { return speakerphone; }

    public int setupLocalVideo(VideoCanvas canvas) { return 0; }

    public int setupRemoteVideo(VideoCanvas canvas) { return 0; }

    public int startPreview() { return 0; }

    public int stopPreview() { return 0; }
}
