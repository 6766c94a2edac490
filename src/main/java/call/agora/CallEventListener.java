/*
 * Callbacks for generic typed events plus user join, leave, remote video and channel-join notices.
 */
package call.agora;

public interface CallEventListener extends CallListener {
    void notifyEvent(int type, Object[] data);

    void notifyUserJoined(int uid);

    void notifyUserOffline(int uid, int reason);

    void notifyRemoteVideoState(int uid, int state);

    void notifyJoinChannel(String channel, int uid, int elapsed);
}
