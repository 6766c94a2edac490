/*
 * Receives RtcEngine callbacks and fans each one out to every registered listener whose subtype
 * handles it. The two last-mile callbacks go to LastmileListener and the rest go to
 * CallEventListener. Listeners are keys in a concurrent map, so other threads can register or
 * remove them while a dispatch loop runs without breaking iteration. Most engine events are
 * flattened into notifyEvent with a numeric type and an Object[] payload. Join, offline and
 * channel-join events use dedicated methods. Several callbacks are overridden empty and reach no
 * listener.
 */
package call.agora;

import android.util.Log;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

import java.util.concurrent.ConcurrentHashMap;

// RtcEngine的Handler包装类
// 当RtcEngine产生事件时分发至各个注册的CallListener
public class RtcEventDispatcher extends IRtcEngineEventHandler{
    /**
     * Used as a concurrent set: only keys matter and every value is 0. Adding a listener twice
     * keeps one entry, and ConcurrentHashMap rejects a null listener with a NullPointerException.
     */
    private final ConcurrentHashMap<CallListener, Integer> listeners = new ConcurrentHashMap<>();

    public void addListener(CallListener listener) {
        listeners.put(listener, 0);
    }
    /**
     * Removing a listener that was never added changes nothing.
     */
    public void removeListener(CallListener listener) {
        listeners.remove(listener);
    }

    /**
     * Audio mixing changes are ignored and no listener hears of them.
     */
    @Override
    public void onAudioMixingStateChanged(int state, int errorCode){}

    @Override
    public void onAudioRouteChanged(int routing) {
        // Each CallEventListener gets event type 18 with the new routing as the only payload
        // element; other listener kinds are skipped.
        for (CallListener listener : listeners.keySet())
            if (listener instanceof CallEventListener) {
                Log.e("44544","onAudioRouteChanged: " + routing);
                ((CallEventListener)listener).notifyEvent(18, new Object[] {routing});
            }
    }

    @Override
    public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
        // A null speakers array returns before the loop, so no listener gets type 8 with a null
        // payload; totalVolume is only logged, not forwarded.
        if (speakers == null) return;
        for (CallListener listener : listeners.keySet())
            if (listener instanceof CallEventListener) {
                Log.e("44544","Call Event Handler: " + totalVolume );
                ((CallEventListener)listener).notifyEvent(8, new Object[] {speakers});
            }
    }

    @Override
    public void onConnectionLost() {
        // The type 13 payload is the fixed single value 3, so nothing from the engine is passed
        // along.
        for (CallListener listener : listeners.keySet())
            if (listener instanceof CallEventListener) {
                Log.e("44544","Connection Error: ");
                ((CallEventListener)listener).notifyEvent(13, new Object[] {3});
            }
    }

    @Override
    public void onConnectionStateChanged(int state, int reason) {
        super.onConnectionStateChanged(state, reason);
        // Type 19 carries both the new state and the reason, in that order.
        for (CallListener listener : listeners.keySet())
            if (listener instanceof CallEventListener) {
                Log.e("44544","onConnectionStateChanged: " + reason);
                ((CallEventListener)listener).notifyEvent(19, new Object[] {state,reason});
            }
    }

    @Override
    public void onError(int err) {
        // The type 9 payload is the code and its engine description. onWarning and
        // onStreamMessageError reuse type 9 with the same {int, String} shape, so listeners cannot
        // tell the three sources apart by type alone.
        for (CallListener listener : listeners.keySet())
            if (listener instanceof CallEventListener) {
                Log.e("44544","onError: " + err);
                ((CallEventListener)listener).notifyEvent(9,
                        new Object[] {err, RtcEngine.getErrorDescription((err))});
            }
    }

    /**
     * First local frame events are dropped.
     */
    @Override
    public void onFirstLocalVideoFrame(int width, int height, int elapsed) {}

    @Override
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
        // A channel join goes through the dedicated notifyJoinChannel, not through notifyEvent.
        for (CallListener listener : listeners.keySet())
            if (listener instanceof CallEventListener){
                ((CallEventListener)listener).notifyJoinChannel(channel, uid, elapsed);
            }
    }

    @Override
    public void onLastmileProbeResult(LastmileProbeResult result) {
        // Only LastmileListener instances receive probe results; plain CallEventListeners are
        // skipped.
        for (CallListener listener : listeners.keySet())
            if (listener instanceof LastmileListener) {
                ((LastmileListener) listener).notifyLastmileProbe(result);
            }
    }

    @Override
    public void onLastmileQuality(int quality) {
        for (CallListener listener : listeners.keySet())
            if (listener instanceof LastmileListener) {
                ((LastmileListener) listener).notifyLastmileQuality(quality);
            }
    }

    /**
     * Leave-channel stats are not forwarded.
     */
    @Override
    public void onLeaveChannel(RtcStats stats) {}

    @Override
    public void onRemoteVideoStateChanged(int uid, int s, int r, int elapsed) {
        super.onRemoteVideoStateChanged(uid, s, r, elapsed);
        for (CallListener listener : listeners.keySet()) {
            if (listener instanceof CallEventListener) {
                // State 2 splits on reason: reason 6 sends type 6 with {uid, false}, and any other
                // reason calls notifyRemoteVideoState. State 0 sends type 6 with {uid, true}.
                // Other state values reach no listener. For example, s=2 and r=6 gives
                // notifyEvent(6, {uid, false}).
                switch (s){
                    case 2:
                        if (r ==6){
                            Log.e("44544","RemoteVideoStateUnmuted: " + r);
                            ((CallEventListener)listener).notifyEvent(6, new Object[] {uid, false});

                        }else{
                            Log.e("44544","else: " + r);
                            ((CallEventListener)listener).notifyRemoteVideoState(uid, elapsed);

                        }
                        break;
                    case 0:
                        Log.e("44544","RemoteVideoStateStoped: " + r);
                        ((CallEventListener)listener).notifyEvent(6, new Object[] {uid, true});

                }
            }
        }
    }

    @Override
    public void onRemoteVideoStats(RemoteVideoStats stats) {
        // The whole stats object is the single element of a type 10 payload.
        for (CallListener listener : listeners.keySet())
            if (listener instanceof CallEventListener) {
                Log.e("44544","onRemoteVideoStats: " + stats);
                ((CallEventListener)listener).notifyEvent(10, new Object[] {stats});
            }
    }

    /**
     * Engine-wide stats are ignored.
     */
    @Override
    public void onRtcStats(RtcStats stats) {}

    @Override
    public void onStreamMessage(int uid, int streamId, byte[] data) {
        // The type 3 payload is the sender uid and the raw message bytes; streamId is dropped.
        for (CallListener listener : listeners.keySet())
            if (listener instanceof CallEventListener) {
                Log.e("44544","onStreamMessage: " + uid);
                ((CallEventListener)listener).notifyEvent(3,
                        new Object[] {uid, data});
            }
    }

    @Override
    public void onStreamMessageError(int uid, int streamId, int error, int missed, int cached) {
        // The uid is masked to an unsigned long for the message text, so uid -1 prints as
        // 4294967295; streamId is left out.
        for (CallListener listener : listeners.keySet())
            if (listener instanceof CallEventListener) {
                Log.e("44544","onStreamMessageError: " + uid);
                ((CallEventListener)listener).notifyEvent(9,
                        new Object[] {error, "on stream msg error " + (uid & 0xFFFFFFFFL) + " " + missed + " " + cached});
            }
    }

    @Override
    public void onUserJoined(int uid, int elapsed) {
        // Join notices pass only the uid; elapsed is dropped.
        for (CallListener listener : listeners.keySet())
            if (listener instanceof CallEventListener){
                ((CallEventListener)listener).notifyUserJoined(uid);
            }
    }

    @Override
    public void onUserOffline(int uid, int reason) {
        for (CallListener listener : listeners.keySet())
            if (listener instanceof CallEventListener) {
                ((CallEventListener)listener).notifyUserOffline(uid, reason);
            }
    }

    @Override
    public void onWarning(int warn) {
        // Warnings reuse type 9 with a fixed hint string in place of a per-code description.
        for (CallListener listener : listeners.keySet()) {
            if (listener instanceof CallEventListener) {
                Log.e("44544","Warning: " + warn);
                ((CallEventListener) listener).notifyEvent(9,
                        new Object[] {warn, "Check io.agora.rtc.Constants for details"});
            }
        }
    }
}
