package decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import chat.MessagesAdapter;

/**
 * Spacing for the chat's message list: a small gap above every row, and a larger one below the
 * last row so it clears the input bar.
 */
public class ChatItemDecoration extends RecyclerView.ItemDecoration {

    private final MessagesAdapter adapter;

    public ChatItemDecoration(MessagesAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        float density = view.getResources().getDisplayMetrics().density;
        outRect.top = (int) (2 * density);
        if (position != RecyclerView.NO_POSITION && position == adapter.getItemCount() - 1)
            outRect.bottom = (int) (8 * density);
    }
}
