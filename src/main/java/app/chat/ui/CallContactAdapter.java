/*
 * Lists users as call targets from a Realm collection, each row showing a name, a thumbnail, and
 * separate voice and video call buttons. Both buttons report to one CallClickListener and differ
 * only in the isVideo flag.
 */
package app.chat.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.devlomi.fireapp.model.realms.User;
import com.town.chat.R;

import de.hdodenhof.circleimageview.CircleImageView;

import io.realm.OrderedRealmCollection;
import io.realm.RealmRecyclerViewAdapter;

import java.util.List;

public class CallContactAdapter extends RealmRecyclerViewAdapter<User, CallContactAdapter.ContactViewHolder> {
    private List<User> users;
    private Context context;
    private CallClickListener listener;

    /**
     * autoUpdate goes straight to Realm, and when it is true the list refreshes as data changes;
     * users refers to the same collection.
     */
    public CallContactAdapter(OrderedRealmCollection<User> data, boolean autoUpdate, Context context) {
        super(data, autoUpdate);
        this.users = data;
        this.context = context;
    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_new_call, parent, false);
        return new ContactViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ContactViewHolder holder, int position) {
        holder.bind(users.get(position));
    }

    public void setListener(CallClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    class ContactViewHolder extends RecyclerView.ViewHolder {
        private CircleImageView profileImage;
        private TextView nameText;
        private ImageButton callButton;
        private ImageButton videoCallButton;

        public ContactViewHolder(View view) {
            super(view);
            profileImage = (CircleImageView) view.findViewById(R.id.profile_image);
            nameText = (TextView) view.findViewById(R.id.tv_username);
            callButton = (ImageButton) view.findViewById(R.id.btn_call);
            videoCallButton = (ImageButton) view.findViewById(R.id.btn_video_call);
        }

        public void bind(final User user) {
            nameText.setText(user.getProperUserName());

            // Handlers are rebound on every bind so a recycled row calls back with its current
            // user, and taps are ignored while no listener is set.
            callButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        // false marks a voice call here, while the video button passes true.
                        listener.onCallClick(view, user, false);
                    }
                }
            });

            videoCallButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onCallClick(view, user, true);
                    }
                }
            });

            Glide.with(context)
                    .load(user.getThumbImg())
                    .into(profileImage);
        }
    }

    public interface CallClickListener {
        void onCallClick(View view, User user, boolean isVideo);
    }
}
