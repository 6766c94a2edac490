/*
 * Stand-in for the Agora RTC SDK's RtcEngine (io.agora.rtc). The real engine is a native library
 * that does not load here, so no audio or video flows: this keeps the channel and the flags the
 * app sets, and reports joining and leaving to the event handler, so the call logic runs. Engines
 * of this process that join the same channel name meet there, as the two ends of a call do: each
 * is told of the other's arrival (onUserJoined), its video (onRemoteVideoStateChanged: decoding,
 * or stopped when muted) and its leaving (onUserOffline).
 */
package io.agora.rtc;

import android.content.Context;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

public class RtcEngine {

    private static final Map<String, List<RtcEngine>> channels = new HashMap<>();
    private static int nextUid = 1;

    private final IRtcEngineEventHandler handler;
    private String channel;
    private int uid;
    private boolean localVideoMuted;
    private boolean localAudioMuted;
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

    /**
     * Returns 0, the success code, and reports the join to the handler; uid 0 gets a new uid.
     * The users already in the channel and this one learn of each other.
     */
    public int joinChannel(String token, String channelName, String optionalInfo, int uid) {
        if (channelName == null) return -2;
        List<RtcEngine> others;
        synchronized (channels) {
            this.uid = uid != 0 ? uid : nextUid++;
            List<RtcEngine> members = channels.get(channelName);
            if (members == null) channels.put(channelName, members = new ArrayList<>());
            others = new ArrayList<>(members);
            members.add(this);
        }
        channel = channelName;
        connectionState = Constants.CONNECTION_STATE_CONNECTING;
        notify(this, h -> h.onConnectionStateChanged(Constants.CONNECTION_STATE_CONNECTING, 0));
        connectionState = Constants.CONNECTION_STATE_CONNECTED;
        notify(this, h -> h.onConnectionStateChanged(Constants.CONNECTION_STATE_CONNECTED, 0));
        notify(this, h -> h.onJoinChannelSuccess(channelName, this.uid, 0));
        for (RtcEngine other : others) {
            notify(other, h -> h.onUserJoined(this.uid, 0));
            notify(this, h -> h.onUserJoined(other.uid, 0));
            if (sendsVideo()) notify(other, h -> h.onRemoteVideoStateChanged(this.uid, 2, 0, 0));
            if (other.sendsVideo()) notify(this, h -> h.onRemoteVideoStateChanged(other.uid, 2, 0, 0));
        }
        return 0;
    }

    /** The others in the channel see this user go offline (reason 0, quit). */
    public int leaveChannel() {
        if (channel == null) return 0;
        for (RtcEngine other : others()) notify(other, h -> h.onUserOffline(uid, 0));
        synchronized (channels) {
            List<RtcEngine> members = channels.get(channel);
            members.remove(this);
            if (members.isEmpty()) channels.remove(channel);
        }
        channel = null;
        connectionState = Constants.CONNECTION_STATE_DISCONNECTED;
        notify(this, h -> h.onLeaveChannel(new IRtcEngineEventHandler.RtcStats()));
        return 0;
    }

    private boolean sendsVideo() {
        return videoEnabled && !localVideoMuted;
    }

    private List<RtcEngine> others() {
        synchronized (channels) {
            List<RtcEngine> members = channel == null ? null : channels.get(channel);
            List<RtcEngine> others = members == null ? new ArrayList<>() : new ArrayList<>(members);
            others.remove(this);
            return others;
        }
    }

    private interface Event {
        void send(IRtcEngineEventHandler handler);
    }

    private static void notify(RtcEngine engine, Event event) {
        if (engine.handler != null) event.send(engine.handler);
    }

    public int getConnectionState() {
        return connectionState;
    }

    public int setVideoEncoderConfiguration(VideoEncoderConfiguration config) { return 0; }

    public int enableVideo() { videoEnabled = true; return 0; }

    public int disableVideo() { videoEnabled = false; return 0; }

    public int enableLocalVideo(boolean enabled) { return 0; }

    /** The others see this user's video stop (reason 5, remote muted) or decode again (6, unmuted). */
    public int muteLocalVideoStream(boolean muted) {
        localVideoMuted = muted;
        for (RtcEngine other : others()) {
            notify(other, h -> h.onRemoteVideoStateChanged(uid, muted ? 0 : 2, muted ? 5 : 6, 0));
        }
        return 0;
    }

    public int muteLocalAudioStream(boolean muted) { localAudioMuted = muted; return 0; }

    /** Whether the app has muted this engine's microphone stream. */
    public boolean isLocalAudioMuted() { return localAudioMuted; }

    public int muteRemoteVideoStream(int uid, boolean muted) { return 0; }

    public int switchCamera() { return 0; }

    public int setEnableSpeakerphone(boolean enabled) { speakerphone = enabled; return 0; }

    public boolean isSpeakerphoneEnabled() { return speakerphone; }

    public int setupLocalVideo(VideoCanvas canvas) { return 0; }

    public int setupRemoteVideo(VideoCanvas canvas) { return 0; }

    public int startPreview() { return 0; }

    public int stopPreview() { return 0; }
}
