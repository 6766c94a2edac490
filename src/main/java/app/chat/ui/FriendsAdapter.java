/*
 * Renders Friend entries as rows. For each bound position it looks up the matching User in
 * RealmRepository, then fills in a name and either a photo or an initial-letter avatar. Row clicks
 * report the bound position through FriendsListener. Every item-count query also tells the
 * listener whether the list is empty, so the host can switch an empty state.
 */
package app.chat.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import model.Friend;

import com.devlomi.fireapp.model.realms.User;
import com.town.chat.R;

import app.chat.support.ChatRepository;

import io.getstream.avatarview.AvatarView;

import java.util.List;

import com.bumptech.glide.Glide;

public class FriendsAdapter extends RecyclerView.Adapter<FriendsAdapter.FriendViewHolder> {

    Context context;
    List<Friend> friends;
    FriendsListener listener;

    public FriendsAdapter(Context context, List<Friend> friends, FriendsListener listener) {
        this.context = context;
        this.friends = friends;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // RecyclerView queries the count often, so this callback fires on many layout passes,
        // often repeating the same value. It has to stay cheap and tolerate repeats.
        listener.onEmptyStateChanged(friends.isEmpty());
        return friends.size();
    }

    @Override
    public void onBindViewHolder(FriendViewHolder holder, final int position) {

        // The name and photo come from the stored User matched by the friend's uid; the Friend
        // itself is used only as the last name fallback.
        User user = ChatRepository.getInstance().getUserByUid(friends.get(position).getUid());


        String name = user.getName();
        // Name order is the User's name, then its user name, then the Friend's name. For example,
        // a null name with user name "ali" shows "ali".
        if (name == null) {
            name = user.getUserName();
        }

        //fall back to the name stored with the friend
        if (name == null)
            name = friends.get(position).getName();

        holder.nameView.setText(name);
        // Status text and the divider are hidden for every row in this list.
        holder.statusView.setVisibility(View.GONE);
        holder.divider.setVisibility(View.GONE);


        // A null photo or the fixed default address gives the initials avatar. Its letter is taken
        // from the name just written to nameView.
        if (user.getPhoto()==null|| user.getPhoto().equals("https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/default_user_img.png?alt=media&token=YOUR_STORAGE_TOKEN")) {
            holder.avatarView.setVisibility(View.VISIBLE);
            holder.photoView.setVisibility(View.GONE);
            CharSequence shownName = holder.nameView.getText();
            String userNameInitial = shownName.length() > 0 ? String.valueOf(shownName.charAt(0)) : "";
            holder.avatarView.setAvatarInitials(userNameInitial);

        }else{
            Glide.with(context).load(user.getPhoto())
                    .into(holder.photoView);
            holder.avatarView.setVisibility(View.GONE);
            holder.photoView.setVisibility(View.VISIBLE);
        }

        holder.containerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the position captured when the row was bound, not one looked up at click
                // time.
                listener.onItemClicked(position);
            }
        });
    }

    @Override
    public FriendViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Uses the adapter's own context to inflate, and ignores viewType, so all rows share
        // row_friends.
        return new FriendViewHolder(LayoutInflater.from(context).inflate(R.layout.row_friends, parent, false));
    }


    class FriendViewHolder extends RecyclerView.ViewHolder {
        private final TextView nameView, statusView, presenceView;
        private final LinearLayout containerLayout;
        private final ImageView photoView;
        private final View divider;
        private final AvatarView avatarView;

        public FriendViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            statusView = (TextView) itemView.findViewById(R.id.tv_status);
            containerLayout = (LinearLayout) itemView.findViewById(R.id.container_layout);
            photoView = (ImageView) itemView.findViewById(R.id.user_photo);
            divider = itemView.findViewById(R.id.viewLine);
            presenceView = (TextView) itemView.findViewById(R.id.presence);
            avatarView = itemView.findViewById(R.id.avatarView);
        }
    }

    public interface FriendsListener {
        void onItemClicked(int index);

        void onEmptyStateChanged(boolean isEmpty);
    }

}
