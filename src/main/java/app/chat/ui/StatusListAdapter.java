/*
 * Lists each user's statuses as a row with the user's name, the time of the last status, a
 * segmented ring and a preview of that status, backed by a Realm collection. The adapter keeps the
 * full collection from construction and a separate displayed list, which filter swaps for a
 * repository search result or restores, then redraws every row. Binding resolves the user through
 * several fallbacks, colours the ring by seen state, and shows a text card or an image for the
 * last status. Clicks pass the row's UserStatuses and position to the optional listener.
 */
package app.chat.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.devlomi.circularstatusview.CircularStatusView;
import com.devlomi.fireapp.model.realms.Status;
import com.devlomi.fireapp.model.realms.TextStatus;
import com.devlomi.fireapp.model.realms.User;
import com.devlomi.fireapp.model.realms.UserStatuses;
import com.devlomi.fireapp.views.TextViewWithShapeBackground;
import com.town.chat.R;

import de.hdodenhof.circleimageview.CircleImageView;

import app.chat.support.ChatRepository;
import app.util.FontAssets;
import app.util.Preferences;
import app.util.TimeFormatter;

import io.realm.OrderedRealmCollection;
import io.realm.RealmRecyclerViewAdapter;

import java.util.List;

public class StatusListAdapter extends RealmRecyclerViewAdapter<UserStatuses, StatusListAdapter.StatusViewHolder> {
    /**
     * Currently displayed list; getItemCount and onBindViewHolder read this field rather than the
     * base adapter's data, so a filter result sets both the row count and the content.
     */
    private List<UserStatuses> statuses;
    /**
     * Full collection from construction, restored when filter receives blank text.
     */
    private List<UserStatuses> allStatuses;
    private OnStatusClickListener listener;
    private Context context;

    public StatusListAdapter(OrderedRealmCollection<UserStatuses> data, boolean autoUpdate, Context context, OnStatusClickListener listener) {
        super(data, autoUpdate);
        this.statuses = data;
        this.allStatuses = data;
        this.context = context;
        this.listener = listener;
    }

    private void applyFont(TextView textView, String fontName) {
        if (FontAssets.hasAsset(fontName)) {
            android.graphics.Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName);
            textView.setTypeface(tf);
        }
    }

    /**
     * Text that is only whitespace counts as empty: "  " trims to "" and restores the full list,
     * while any other text asks the repository for matches. notifyDataSetChanged rebinds every row
     * because the old and new lists are not compared.
     */
    public void filter(String text) {

        if (text.trim().isEmpty()) {
            statuses = allStatuses;
        } else {
            statuses = ChatRepository.getInstance().searchStatuses(text);
        }

        // the shown list becomes the base adapter's data, so that its change notices follow the rows
        updateData((OrderedRealmCollection<UserStatuses>) statuses);
    }

    @Override
    public void onBindViewHolder(StatusViewHolder viewHolder, int position) {
        viewHolder.bind(statuses.get(position), position);
    }

    @Override
    public StatusViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new StatusViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_status, viewGroup, false));
    }

    @Override
    public int getItemCount() {
        return statuses.size();
    }

    public interface OnStatusClickListener {
        void onStatusClick(View view, UserStatuses status, int position);
    }

    class StatusViewHolder extends RecyclerView.ViewHolder {
        private CircleImageView avatar;
        private TextView nameView;
        private TextView timeView;
        private CircularStatusView statusRing;
        private TextViewWithShapeBackground textStatus;
        private final Typeface defaultTypeface;

        public StatusViewHolder(View itemView) {
            super(itemView);

            avatar = itemView.findViewById(R.id.profile_image);
            nameView = itemView.findViewById(R.id.tv_username);
            timeView = itemView.findViewById(R.id.tv_last_status_time);
            statusRing = itemView.findViewById(R.id.circular_status_view);
            textStatus = itemView.findViewById(R.id.tv_text_status);
            defaultTypeface = textStatus.getTypeface();
        }

        /**
         * Picks a colour for each status: seen statuses get the seen colour, unseen ones from the
         * fixed user id get the primary colour, and other unseen ones get the not-seen colour.
         * Each index and its colour go to the ring's f call.
         */
        private void applySeenColors(io.realm.RealmResults<Status> statuses) {
            for (int i = 0; i < statuses.size(); i++) {
                int color;
                String userId = statuses.get(i).getUserId();
                if (statuses.get(i).isSeen())
                    color = context.getResources().getColor(R.color.status_seen_color);
                else {
                    if (userId.equals("LyEMrR1aRsgtFT7S7ttQMwT3VFG2")) {
                        color = context.getResources().getColor(R.color.colorPrimary);
                    } else {
                        color = context.getResources().getColor(R.color.status_not_seen_color);
                    }
                }
                statusRing.setPortionColorForIndex(i, color);
            }
        }

        private void resetTextBackground() {
            textStatus.setText("");
            textStatus.setShapeColor(Color.BLACK);
        }

        /**
         * Resolves the user from the row first, then from the repository by id, then the current
         * user from Preferences; each later step runs only when the earlier one gave null.
         */
        public void bind(UserStatuses userStatuses, int position) {
            User user = userStatuses.getUser();
            if (user == null) {
                user = ChatRepository.getInstance().getUserByUid(userStatuses.getUserId());
            }

            if (user == null) user = Preferences.getCurrentUser();

            // The display name prefers a non-empty user name, then a non-empty name, then
            // getProperUserName.
            if (user.getUserName() != null && user.getUserName().length() > 0) {
                nameView.setText(user.getUserName());
            } else if (user.getName() != null && user.getName().length() > 0) {
                nameView.setText(user.getName());
            } else {
                nameView.setText(user.getProperUserName());
            }
            // Rows for this fixed uid always show the label below, overriding the name chosen
            // above.
            if (user.getUid().equals("LyEMrR1aRsgtFT7S7ttQMwT3VFG2")) {
                nameView.setText("Connecting Updates");
            }

            // Only the filtered statuses drive the time, the ring and the preview; an empty
            // filtered list takes the profile image branch.
            io.realm.RealmResults<Status> statuses = userStatuses.getFilteredStatuses();
            if (!statuses.isEmpty()) {
                Status status = statuses.last();
                timeView.setText(TimeFormatter.formatTime(status.getTimestamp()));
                statusRing.setVisibility(View.VISIBLE);
                statusRing.setPortionsCount(statuses.size());
                // When every status is seen, one colour is set for all portions and the per-status
                // loop is skipped; otherwise each portion is coloured separately.
                if (userStatuses.isAreAllSeen()) {
                    statusRing.setPortionsColor(context.getResources().getColor(R.color.status_seen_color));
                } else {
                    applySeenColors(statuses);
                }

                // type 3: text status
                if (status.getType() == 3) {
                    textStatus.setVisibility(View.VISIBLE);
                    avatar.setVisibility(View.GONE);

                    TextStatus textStatus = status.getTextStatus();
                    if (textStatus != null) {
                        this.textStatus.setText(textStatus.getText());
                        // parseColor throws for a null or malformed code, and the catch falls back
                        // to black.
                        try {
                            String colorCode = textStatus.getBackgroundColor();
                            int color = Color.parseColor(colorCode);
                            this.textStatus.setShapeColor(color);
                        } catch (Exception e) {
                            this.textStatus.setShapeColor(Color.BLACK);
                        }
                        this.textStatus.setTypeface(defaultTypeface);
                        applyFont(this.textStatus, textStatus.getFontName());
                    }

                } else {
                    textStatus.setVisibility(View.GONE);
                    avatar.setVisibility(View.VISIBLE);
                    // Statuses that are not text show their thumbnail image, and the text card is
                    // cleared as well as hidden.
                    Glide.with(context).load(status.getThumbImg()).into(avatar);
                    resetTextBackground();
                }
            } else {
                // Without statuses, the user's thumbnail is used when it is non-empty; otherwise
                // the photo is loaded. The avatar is shown; the time, the text card and the ring
                // are cleared or hidden.
                timeView.setText("");
                textStatus.setVisibility(View.GONE);
                statusRing.setVisibility(View.GONE);
                avatar.setVisibility(View.VISIBLE);
                if (user.getThumbImg() != null && user.getThumbImg().length() > 0)
                    Glide.with(context).load(user.getThumbImg()).into(avatar);
                else Glide.with(context).load(user.getPhoto()).into(avatar);
                resetTextBackground();
            }

            // Set again on each bind so a click passes the UserStatuses and position of the
            // current bind.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onStatusClick(v, userStatuses, position);
                    }
                }
            });
        }
    }
}
