package swipe;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Swiping a message row to the right quotes it: the listener gets the row's position and the row
 * springs back. groupAdmin is what the chat screen knew when it built the callback.
 */
public class SwipeToReplyCallback extends ItemTouchHelper.SimpleCallback {

    private final SwipeToReplyListener listener;
    private final boolean groupAdmin;

    public SwipeToReplyCallback(Context context, boolean groupAdmin, SwipeToReplyListener listener) {
        super(0, ItemTouchHelper.RIGHT);
        this.groupAdmin = groupAdmin;
        this.listener = listener;
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        int position = viewHolder.getAdapterPosition();
        if (viewHolder.getBindingAdapter() != null)
            viewHolder.getBindingAdapter().notifyItemChanged(position);
        if (position != RecyclerView.NO_POSITION)
            listener.onSwiped(position);
    }
}
