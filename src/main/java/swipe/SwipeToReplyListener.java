package swipe;

/** Told which adapter position was swiped to be quoted in a reply. */
public interface SwipeToReplyListener {
    void onSwiped(int adapterPosition);
}
