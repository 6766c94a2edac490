/*
 * Redraws the chat screen's message list when a message in it changed.
 */
package messaging;

import androidx.recyclerview.widget.RecyclerView;

public class ChatController {
    private final RecyclerView.Adapter<?> adapter;

    public ChatController(RecyclerView.Adapter<?> adapter) {
        this.adapter = adapter;
    }

    public void refresh() {
        adapter.notifyDataSetChanged();
    }
}
