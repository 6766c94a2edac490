/*
 * Shows a user's recent image and video messages and, when there are more than thirteen, adds one
 * arrow item that opens the full media gallery for that user. getItemCount adds the extra slot and
 * getItemViewType marks it as type 1. onCreateViewHolder and onBindViewHolder branch on that type
 * to build and fill either a media holder or an arrow holder. Both click paths start a new
 * activity carrying the uid of the user given to the constructor.
 */
package app.chat.ui;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.devlomi.fireapp.activities.FullscreenActivity;
import com.devlomi.fireapp.activities.MediaGalleryActivity;
import com.devlomi.fireapp.model.realms.Message;
import com.devlomi.fireapp.model.realms.User;
import com.town.chat.R;

import java.util.List;

public class RecentMediaAdapter extends RecyclerView.Adapter {

    List<Message> media;
    Context context;
    User user;

    public RecentMediaAdapter(Context context, List<Message> media, User user) {
        this.context = context;
        this.media = media;
        this.user = user;
    }

    @Override
    public int getItemCount() {

        // one extra item for the arrow that opens the full gallery
        if (media.size() > 13) {
            // For example, 14 messages give 15 items, and position 14 equals media.size(), so it
            // becomes the arrow. With 13 or fewer no position reaches media.size(), and every item
            // is media.
            return media.size() + 1;
        }


        return media.size();

    }


    @Override
    public int getItemViewType(int position) {
        // Only the slot just past the last message is type 1; every other position is a media row.
        if (position == media.size()) {

            return 1;
        } else {

            return 0;
        }

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        if (getItemViewType(position) == 0) {
            RecentMediaAdapter.RecentMediaHolder recentMediaHolder = (RecentMediaAdapter.RecentMediaHolder) holder;
            // Here the position is always below media.size(), because type 0 is returned only for
            // such positions.
            final Message message = media.get(position);


            final String path = message.getLocalPath();
            final String messageId = message.getMessageIdValue();

            // Image messages load from the local path; videos load their thumbnail and show the
            // duration. Visibility is set in both branches because a recycled holder may have
            // shown the other kind.
            if (!message.isVideoType()) {
                Glide.with(context).load(path).placeholder(R.drawable.image_placeholder).into((recentMediaHolder).image);
                recentMediaHolder.videoInfo.setVisibility(View.GONE);

            } else {
                recentMediaHolder.videoInfo.setVisibility(View.VISIBLE);
                final String videoThumb = message.getVideoThumbValue();
                Glide.with(context).load(videoThumb).placeholder(R.drawable.image_placeholder).into((recentMediaHolder).image);
                final String videoLength = message.getMediaDuration();
                recentMediaHolder.videoLength.setText(videoLength);
            }


            recentMediaHolder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // FullscreenActivity receives the message's local path, the constructor's user
                    // uid and the message id.
                    Intent intent = new Intent(context, FullscreenActivity.class);
                    intent.putExtra("path", path);
                    intent.putExtra("uid", user.getUid());
                    intent.putExtra("messageId", messageId);
                    context.startActivity(intent);
                }
            });


        } else {
            ArrowHolder arrowHolder = (ArrowHolder) holder;
            arrowHolder.arrowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The gallery is opened with the uid extra alone.
                    Intent intent = new Intent(context, MediaGalleryActivity.class);
                    intent.putExtra("uid", user.getUid());
                    context.startActivity(intent);
                }
            });

        }

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // viewType 1 inflates row_arrow and any other value inflates row_media, matching the
        // values getItemViewType returns.
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_arrow, parent, false);

            return new RecentMediaAdapter.ArrowHolder(view);

        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_media, parent, false);


            return new RecentMediaAdapter.RecentMediaHolder(view);
        }
    }

    class RecentMediaHolder extends RecyclerView.ViewHolder {
        private ImageView image;
        private RelativeLayout videoInfo;
        private TextView videoLength;

        public RecentMediaHolder(View itemView) {
            super(itemView);

            image = itemView.findViewById(R.id.image_view_media);
            videoInfo = itemView.findViewById(R.id.layout_video_info_gallery);
            videoLength = itemView.findViewById(R.id.tv_video_length);
        }
    }

    class ArrowHolder extends RecyclerView.ViewHolder {
        private ImageButton arrowButton;

        public ArrowHolder(View itemView) {
            super(itemView);

            arrowButton = itemView.findViewById(R.id.btn_arrow);
        }
    }

}
