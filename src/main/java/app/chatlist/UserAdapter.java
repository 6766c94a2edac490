/*
 * Binds Realm User rows into a list showing name, description, status, profession, location,
 * distance in km and a thumbnail. The two constructors choose the click listener. One casts the
 * context to OnUserActionListener; the other wraps a UserClickListener in an OnUserActionListener.
 * A tap on the row container goes to onUserProfileClick, and a tap on the photo goes to
 * onUserChatClick. The rows come from users, which updateData keeps equal to the base adapter's
 * data.
 */
package app.chatlist;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.devlomi.fireapp.model.realms.User;
import com.town.chat.R;

import io.realm.OrderedRealmCollection;
import io.realm.RealmRecyclerViewAdapter;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.List;

import com.bumptech.glide.Glide;

public class UserAdapter extends RealmRecyclerViewAdapter<User, RecyclerView.ViewHolder> {
    /**
     * onBindViewHolder and getItemCount read this list, so it must be reassigned whenever the base
     * data changes.
     */
    List<User> users;
    /**
     * Static, so one formatter, always with two decimals, is shared by every adapter instance.
     */
    private static final DecimalFormat distanceFormat = new DecimalFormat("0.00");
    private OnUserActionListener listener;

    Context context;


    public UserAdapter(OrderedRealmCollection<User> data, boolean autoUpdate, Context context) {
        super(data, autoUpdate);
        this.users = data;
        this.context = context;
        // Throws ClassCastException if the context does not implement OnUserActionListener.
        listener = (OnUserActionListener) context;
    }

    /**
     * Does nothing for a null user or a null uid. In those cases the ImageView keeps its
     * current image. A null thumbnail URL clears the image.
     */
    private void loadThumbnail(User user, ImageView userProfile) {
        if (user == null)
            return;
        if (user.getUid() == null)
            return;

        if (user.getThumbImg() != null)
            Glide.with(context).load(user.getThumbImg()).into(userProfile);
        else
            Glide.with(context).clear(userProfile);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final User user = users.get(position);
        // RoundingMode.UP rounds away from zero, so 1.231 becomes "1.24" and 2.0 stays "2.00".
        // Setting it on the shared formatter affects every instance.
        distanceFormat.setRoundingMode(RoundingMode.UP);
        Log.d("User All Details", "onBindViewHolder: " + position);
        Log.e("445745", "onBindViewHolder: "+user.getDistance() );
        final UserViewHolder viewHolser = (UserViewHolder) viewHolder;
        viewHolser.nameView.setText(user.getUserName());
        viewHolser.descriptionView.setText(user.getUserDescription());
        // The description is hidden when it is null or empty and shown otherwise, so a recycled
        // row never keeps a stale visibility.
        if (user.getUserDescription() != null)
        {
            if (user.getUserDescription().length()<1)
            {
                viewHolser.descriptionView.setVisibility(View.GONE);
            }else
            {
                viewHolser.descriptionView.setVisibility(View.VISIBLE);
            }

        }else
        {
            viewHolser.descriptionView.setVisibility(View.GONE);
        }
        viewHolser.statusView.setText(user.getStatus());
        viewHolser.professionView.setText(user.getUserBusiness());
        viewHolser.locationView.setText(user.getUserLocation());
        // The distance is truncated before comparing, so 999999.7 also matches and shows "0 Km".
        // Any other value formats normally, for example 3.141 becomes "3.15 Km".
        if ((int)user.getDistance() == 999999)
            viewHolser.distanceView.setText("0 Km");
        else
        viewHolser.distanceView.setText(distanceFormat.format(user.getDistance()) + " Km");

        // Each listener captures the user bound at this position in this bind.
        viewHolser.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null)
                    listener.onUserProfileClick(user);
            }
        });

        viewHolser.userPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null)
                    listener.onUserChatClick(user);
            }
        });
        loadThumbnail(user, viewHolser.userPhoto);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_user, parent, false);
        return new UserViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    public interface OnUserActionListener {
        void onUserProfileClick(User user);

        void onUserChatClick(User user);

    }

    class UserViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView, statusView, professionView;
        private TextView locationView, distanceView, descriptionView;
        private ImageView userPhoto;
        private ConstraintLayout container;

        public UserViewHolder(View itemView) {
            super(itemView);

            container = itemView.findViewById(R.id.container_layout);
            userPhoto = itemView.findViewById(R.id.user_photo);
            nameView = itemView.findViewById(R.id.tv_name);
            statusView = itemView.findViewById(R.id.tv_status);
            professionView = itemView.findViewById(R.id.tv_profession);
            locationView = itemView.findViewById(R.id.tv_location);
            distanceView = itemView.findViewById(R.id.tvDistance);
            descriptionView = itemView.findViewById(R.id.tvDescription);
        }
    }

    /**
     * For a host that is not the listener itself: a row tap goes to onUserSelected with the
     * user's getName value (as DiscoverStatusAdapter gives it), and a photo tap to onUserAvatarClick.
     */
    public UserAdapter(OrderedRealmCollection<User> data, boolean autoUpdate, Context context, final UserClickListener clickListener) {
        super(data, autoUpdate);
        this.users = data;
        this.context = context;
        // Adapts UserClickListener to the internal listener: a profile tap passes the user with
        // getName(), and a chat tap passes the user alone. A null clickListener makes any tap
        // throw NullPointerException.
        listener = new OnUserActionListener() {
            @Override
            public void onUserProfileClick(User user) {
                clickListener.onUserSelected(user, user.getName());
            }

            @Override
            public void onUserChatClick(User user) {
                clickListener.onUserAvatarClick(user);
            }
        };
    }

    /** Rows are read from users, so it follows the new data. */
    @Override
    public void updateData(OrderedRealmCollection<User> data) {
        // The base adapter is updated first, then users, so binding and counting read the same
        // collection.
        super.updateData(data);
        users = data;
    }

    public interface UserClickListener {
        void onUserSelected(User user, String uName);

        void onUserAvatarClick(User user);
    }
}
