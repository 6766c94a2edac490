/*
 * Shows users from a Realm collection as rows with a name, a business, a distance, last-seen text,
 * a verified badge and either a photo or initials. The hosting context must implement
 * UserClickListener: taps on the row container go to onItemClick and taps on the photo go to
 * onPhotoClick. Each bind picks display values from the User fields in a fixed order. The avatar
 * is bound last because it reads the name already placed in the row.
 */
package app.chat.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.devlomi.fireapp.model.realms.User;
import com.town.chat.R;

import app.util.TimeFormatter;

import io.getstream.avatarview.AvatarView;
import io.realm.OrderedRealmCollection;
import io.realm.RealmRecyclerViewAdapter;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.List;

public class NearbyUsersAdapter extends RealmRecyclerViewAdapter<User, RecyclerView.ViewHolder> {

    List<User> users;
    Context context;
    /**
     * Shared by all instances. "0.00" keeps two decimals, and the UP mode set at bind rounds away
     * from zero, so 1.231 becomes 1.24 and 3.0 becomes 3.00.
     */
    private static final DecimalFormat df = new DecimalFormat("0.00");

    private final UserClickListener listener;

    public interface UserClickListener {
        void onItemClick(User item);

        void onPhotoClick(User item);
    }


    /**
     * users keeps the collection passed here, and getItemCount and binding read it directly. If
     * the context does not implement UserClickListener, the cast throws ClassCastException.
     */
    public NearbyUsersAdapter(@Nullable OrderedRealmCollection<User> data, boolean autoUpdate, Context context) {
        super(data, autoUpdate);
        this.users = data;
        this.context = context;
        this.listener = (UserClickListener) context;

    }

    /**
     * Returns without touching the row when the user or its uid is null, so a recycled row keeps
     * whatever photo or avatar visibility it had before.
     */
    private void bindAvatar(User item, ImageView photo, NearbyUserHolder holder) {

        if (item == null) {
            return;
        }
        if (item.getUid() == null) {
            return;
        }

        // No photo or the default one: show initials instead of the image
        if (item.getPhoto() == null || item.getPhoto().equals("https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/default_user_img.png?alt=media&token=YOUR_DOWNLOAD_TOKEN")
                || item.getPhoto().equals("gs://YOUR_OTHER_PROJECT_ID.appspot.com/default_user_img.png")) {
            // A null photo or either of the two default-image addresses counts as having no photo.
            // The avatar then shows the first character of the name already bound, or no initial
            // if that text is empty.
            holder.avatar.setVisibility(View.VISIBLE);
            photo.setVisibility(View.GONE);

            CharSequence shownName = holder.name.getText();
            holder.avatar.setAvatarInitials(shownName.length() > 0 ? String.valueOf(shownName.charAt(0)) : "");

        } else {
            // A real photo hides the avatar and loads the image address with Glide.
            holder.avatar.setVisibility(View.GONE);
            photo.setVisibility(View.VISIBLE);
            if (item.getPhoto() != null)
                Glide.with(context).load(item.getPhoto()).into(photo);

        }


    }

    @Override
    public int getItemCount() {
        return users.size();
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final User item = users.get(position);
        df.setRoundingMode(RoundingMode.UP);
        NearbyUserHolder nearbyUserHolder = (NearbyUserHolder) holder;

        // Contacts are collapsed to GONE, so they take no space but still count in getItemCount.
        if (item.isContact())
            nearbyUserHolder.container.setVisibility(View.GONE);
        else
            nearbyUserHolder.container.setVisibility(View.VISIBLE);


        if (item.getVerified()) {

             nearbyUserHolder.verifiedContainer.setVisibility(View.VISIBLE);
        } else {

             nearbyUserHolder.verifiedContainer.setVisibility(View.GONE);
        }


        // The name falls back from user name to name to phone, treating an empty string like null
        // at each step. For example, no user name and an empty name show the phone.
        if (item.getUserName() == null || item.getUserName().length() <= 0)
            if (item.getName() == null || item.getName().length() <= 0)
                nearbyUserHolder.name.setText(item.getPhone());
            else
                nearbyUserHolder.name.setText(item.getName());
        else
            nearbyUserHolder.name.setText(item.getUserName());

        // The text is set even when empty, and the view is collapsed afterwards if the business is
        // null or empty.
        nearbyUserHolder.profession.setText(item.getUserBusiness());
        nearbyUserHolder.profession.setVisibility(View.VISIBLE);

        if (item.getUserBusiness() == null || item.getUserBusiness().length() <= 0)
            nearbyUserHolder.profession.setVisibility(View.GONE);

        // The cast truncates, so any distance from 999999.0 up to just below 1000000.0 shows "0
        // Km". Other distances go through df, so 2.345 shows "2.35 Km".
        if ((int)item.getDistance() == 999999) {

            nearbyUserHolder.distance.setText("0 Km");
        } else {
            nearbyUserHolder.distance.setText(df.format(item.getDistance()) + " Km");
        }

        // A null or empty presence, or the text "null", shows Not Available, and "Online" in any
        // case is shown as it is. Any other value must parse with Long.valueOf before
        // TimeFormatter.formatLastSeen; otherwise NumberFormatException is thrown.
        if (item.getPresence() == null || item.getPresence().length() <= 0 || item.getPresence().equalsIgnoreCase("null"))
            nearbyUserHolder.lastSeen.setText("Last Seen   :   Not Available");
        else
            if (item.getPresence().equalsIgnoreCase("Online"))
                nearbyUserHolder.lastSeen.setText("Last Seen   :   " + item.getPresence());
            else

                nearbyUserHolder.lastSeen.setText("Last Seen   :   " + TimeFormatter.formatLastSeen(Long.valueOf(item.getPresence())));


        // listener comes from the cast context, so it is null only when a null context was passed.
        nearbyUserHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onItemClick(item);
            }
        });


        nearbyUserHolder.photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onPhotoClick(item);
            }
        });

        // Runs after the name is set because the initials are taken from the name text.
        bindAvatar(item, nearbyUserHolder.photo, nearbyUserHolder);


    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new NearbyUserHolder(LayoutInflater.from(context).inflate(R.layout.row_near_me_user, parent, false));
    }

    class NearbyUserHolder extends RecyclerView.ViewHolder {
        private final LinearLayout container;
        private final ImageView photo;
        private final TextView name;
        private final TextView profession;
        private final TextView distance;
        private final AvatarView avatar;

        private final TextView lastSeen;
        private final RelativeLayout verifiedLayout;
        private final ImageView verifiedIcon;
        private final LinearLayout verifiedContainer;


        public NearbyUserHolder(@NonNull View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.container_layout);
            photo = itemView.findViewById(R.id.user_photo);
            name = itemView.findViewById(R.id.tv_name);
            profession = itemView.findViewById(R.id.tv_profession);
            distance = itemView.findViewById(R.id.tvDistance);
            lastSeen = itemView.findViewById(R.id.tvLastSeen);
            avatar = itemView.findViewById(R.id.avatarView);
            verifiedLayout = itemView.findViewById(R.id.rlVerified);
            verifiedIcon = itemView.findViewById(R.id.ivVerified);
            verifiedContainer = itemView.findViewById(R.id.llVerified);

        }
    }
}
