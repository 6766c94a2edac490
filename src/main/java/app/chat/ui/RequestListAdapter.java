/*
 * Lists pending requests held in the static SplashActivity.contacts list, showing each sender's
 * photo, name and chat-bot reply with accept and reject buttons. The adapter keeps no copy of the
 * data, so every count and bind reads that shared list directly. The RequestActionListener
 * receives both button taps and an emptiness report on each item count.
 */
package app.chat.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.devlomi.fireapp.activities.SplashActivity;
import com.town.chat.R;

import de.hdodenhof.circleimageview.CircleImageView;

import io.getstream.avatarview.AvatarView;

public class RequestListAdapter extends RecyclerView.Adapter<RequestListAdapter.RequestViewHolder> {
    private final Context context;
    RequestActionListener actionListener;

    public interface RequestActionListener {
        void onAccept(String senderId, int adapterPosition);

        void onReject(String senderId, int adapterPosition);

        void onEmptyChanged(Boolean empty);
    }

    class RequestViewHolder extends RecyclerView.ViewHolder {
        private final TextView nameView;
        private final TextView chatBotReplyView;
        private final Button acceptButton;
        private final Button rejectButton;
        private final CircleImageView photoView;
        private final AvatarView avatarView;

        public RequestViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tvName);
            chatBotReplyView = itemView.findViewById(R.id.txtChatBotReply);
            acceptButton = itemView.findViewById(R.id.imgAccept);
            rejectButton = itemView.findViewById(R.id.imgReject);
            photoView = itemView.findViewById(R.id.user_photo);
            avatarView = itemView.findViewById(R.id.avatarView);
        }
    }

    public RequestListAdapter(Context context, RequestActionListener actionListener) {
        this.context = context;
        this.actionListener = actionListener;

    }

    @Override
    public int getItemCount() {
        // Runs every time RecyclerView asks for the count, so onEmptyChanged may fire many times
        // with the same value; it is true only when the list has no entries.
        actionListener.onEmptyChanged(SplashActivity.contacts.size() <= 0);
        return SplashActivity.contacts.size();
    }

    @Override
    public void onBindViewHolder(RequestViewHolder holder, int position) {
        String senderName = SplashActivity.contacts.get(position).getName();
        holder.avatarView.setAvatarInitials(senderName != null && senderName.length() > 0 ? String.valueOf(senderName.charAt(0)) : "");
        // The initials are prepared but the avatar stays hidden, so the Glide-loaded photo view is
        // always the one shown.
        holder.avatarView.setVisibility(View.GONE);
        Glide.with(context).load(SplashActivity.contacts.get(position).getPhoto()).into(holder.photoView);
        holder.nameView.setText(SplashActivity.contacts.get(position).getName());
        holder.chatBotReplyView.setText(SplashActivity.contacts.get(position).getChatBotReply());

        holder.acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks after the list has been emptied, or on a row no longer in the adapter, are
                // ignored; otherwise the sender id at the row's current position is passed along
                // with that position.
                int current = holder.getAdapterPosition();
                if (SplashActivity.contacts.isEmpty() || current == RecyclerView.NO_POSITION)
                    return;

                actionListener.onAccept(SplashActivity.contacts.get(current).getSenderId(), current);
            }
        });

        holder.rejectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int current = holder.getAdapterPosition();
                if (SplashActivity.contacts.isEmpty() || current == RecyclerView.NO_POSITION)
                    return;

                // Uses the same guard and current position as the accept handler.
                actionListener.onReject(SplashActivity.contacts.get(current).getSenderId(), current);
            }
        });


    }

    @Override
    public RequestViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RequestViewHolder(
                LayoutInflater.from(context)
                        .inflate(R.layout.row_request_list2, parent, false)
        );
    }
}
