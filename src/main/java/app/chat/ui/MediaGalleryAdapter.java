/*
 * Shows a grid of image and video messages and lets the user pick several of them. The hosting
 * MediaGalleryActivity owns the selection-mode flag and the displayed count, while this adapter
 * owns the list of selected messages. Clicks and long clicks go through selectItem and
 * deselectItem, which update the row overlay, the list and the activity's count together. Outside
 * selection mode a tap opens the message full screen. deleteSelected and clearSelection end a
 * selection by emptying the list.
 */
package app.chat.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.devlomi.fireapp.activities.FullscreenActivity;
import com.devlomi.fireapp.activities.MediaGalleryActivity;
import com.devlomi.fireapp.model.realms.Message;
import com.town.chat.R;

import app.chat.support.ChatRepository;

import java.util.ArrayList;
import java.util.List;

public class MediaGalleryAdapter extends RecyclerView.Adapter {
    List<Message> items;
    Context context;
    MediaGalleryActivity activity;

    /**
     * Selected messages in tap order; contains and remove match by Message.equals.
     */
    List<Message> selectedItems = new ArrayList<>();

    public MediaGalleryAdapter(Context context, List<Message> items) {
        this.context = context;
        this.items = items;

        // The context must be a MediaGalleryActivity; any other context throws ClassCastException
        // here.
        activity=  (MediaGalleryActivity)context;
    }

    private Drawable selectedOverlay() {
        return ContextCompat.getDrawable(context, R.drawable.check_image_overlay);

    }

    private boolean isSelectionMode() {
        return activity.isSelectionMode();
    }

    /**
     * Callers check contains or selection mode first, which keeps the same message from being
     * added twice.
     */
    private void selectItem(FrameLayout frameLayout, Message message) {
        selectedItems.add(message);
        setSelectedForeground(frameLayout,true);
        activity.setSelectedCount(selectedItems.size());
    }

    /**
     * Removing the last selected message also ends selection mode in the activity, so later taps
     * open messages again.
     */
    private void deselectItem(FrameLayout frameLayout, Message message) {
        setSelectedForeground(frameLayout,false);

        selectedItems.remove(message);
        activity.setSelectedCount(selectedItems.size());

        if (selectedItems.isEmpty())
            activity.exitSelectionMode();
    }

    /**
     * Holders are recycled, so each bind recomputes the overlay from selectedItems; otherwise a
     * reused frame could keep another message's check mark.
     */
    private void updateSelectionState(GalleryHolder holder, Message message) {
        boolean shouldSelect = selectedItems.contains(message);
        setSelectedForeground(holder.frameLayout,shouldSelect);
    }

    private void setSelectedForeground(FrameLayout frameLayout, boolean shouldSelect) {
        frameLayout.setForeground(shouldSelect ? selectedOverlay() : null);
    }

    /**
     * Returns the live list rather than a copy, so a caller's changes alter the adapter's
     * selection.
     */
    public List<Message> getSelectedItems() {
        return selectedItems;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        final GalleryHolder galleryHolder = (GalleryHolder) holder;
        final Message message = items.get(position);

        final String path = message.getLocalPath();
        final String messageId = message.getMessageIdValue();

        updateSelectionState(galleryHolder, message);


        // Images load from the local path and videos from their thumbnail. The duration panel is
        // hidden or shown in both branches because the holder may last have shown the other kind.
        if (!message.isVideoType()) {
            Glide.with(context).load(path).placeholder(R.drawable.image_placeholder).into((galleryHolder).image);
            galleryHolder.videoInfo.setVisibility(View.GONE);

        } else {
            galleryHolder.videoInfo.setVisibility(View.VISIBLE);
            final String videoThumb = message.getVideoThumbValue();
            Glide.with(context).load(videoThumb).placeholder(R.drawable.image_placeholder).into((galleryHolder).image);
            final String videoLength = message.getMediaDuration();

            galleryHolder.videoLength.setText(videoLength);
        }


        galleryHolder.frameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (isSelectionMode()) {
                    if (selectedItems.contains(message)) {
                        deselectItem((FrameLayout) view, message);

                    } else {
                        selectItem((FrameLayout) view, message);
                    }
                } else {
                    // Outside selection mode, FullscreenActivity receives path, the uid of the
                    // activity's user and messageId as extras.
                    Intent intent = new Intent(context, FullscreenActivity.class);
                    intent.putExtra("path", path);
                    intent.putExtra("uid", activity.getChatUser().getUid());
                    intent.putExtra("messageId", messageId);
                    context.startActivity(intent);
                }
            }
        });


        galleryHolder.frameLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Selects the message only when selection mode is not yet on, so a long click
                // during a selection never toggles. enterSelectionMode is called either way, and
                // returning true consumes the event so no click follows.
                if (!isSelectionMode())
                    selectItem((FrameLayout) view, message);

                activity.enterSelectionMode();
                return true;
            }
        });

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_gallery, parent, false);


        return new GalleryHolder(view);
    }

    /**
     * Passes each selected message's chat id, message id and the deleteFromEveryone flag to
     * ChatRepository, then empties the selection.
     */
    public void deleteSelected(boolean deleteFromEveryone) {
        for (Message item : selectedItems) {
            ChatRepository.getInstance().deleteMessage(item.getChatId(), item.getMessageIdValue(), deleteFromEveryone);

        }

        selectedItems.clear();
    }

    /**
     * notifyDataSetChanged rebinds every row, and updateSelectionState then removes every overlay.
     */
    public void clearSelection() {
        selectedItems.clear();
        notifyDataSetChanged();
    }

    class GalleryHolder extends RecyclerView.ViewHolder {
        private ImageView image;
        private RelativeLayout videoInfo;
        private TextView videoLength;
        private FrameLayout frameLayout;

        public GalleryHolder(View itemView) {
            super(itemView);

            image = itemView.findViewById(R.id.image_view_gallery);
            videoInfo = itemView.findViewById(R.id.layout_video_info_gallery);
            videoLength = itemView.findViewById(R.id.tv_video_length);
            frameLayout = itemView.findViewById(R.id.frame_layout);
        }
    }
}
