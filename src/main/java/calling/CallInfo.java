package calling;

/**
 * The channel of the call going on and the local uid it was joined with (0 lets the engine pick
 * one); MyApp holds the one instance.
 */
public class CallInfo {
    public String channel;
    public int uid;
    public int localUid;

    /** Forgets the channel and the uid the engine gave, after the channel is left. */
    public void reset() {
        channel = null;
        localUid = 0;
    }
}
