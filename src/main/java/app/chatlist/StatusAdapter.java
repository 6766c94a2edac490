/*
 * Binds Realm-backed UserStatuses rows into a RecyclerView list. Each row shows the user's name,
 * the time of the last status, a ring with one portion per status coloured by seen state, and
 * either that status's text preview or a thumbnail. The adapter keeps two lists: allStatuses, the
 * collection it was built with, and statuses, the rows currently shown. filter swaps statuses
 * between the full list and a repository search, then passes it to updateData. onBindViewHolder
 * and getItemCount both read statuses, and a row tap reports its UserStatuses to the listener.
 */
package app.chatlist;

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

import io.realm.OrderedRealmCollection;
import io.realm.RealmRecyclerViewAdapter;
import io.realm.RealmResults;

import java.util.List;

import app.util.Preferences;
import app.chat.support.ChatRepository;
import app.util.FontAssets;
import app.util.TimeFormatter;

public class StatusAdapter extends RealmRecyclerViewAdapter<UserStatuses, StatusAdapter.StatusViewHolder> {
    private OnStatusClickListener listener;
    /**
     * Rows actually displayed. onBindViewHolder and getItemCount index into this list, and filter
     * replaces it.
     */
    private List<UserStatuses> statuses;
    /**
     * The constructor's collection, kept so that an empty query can bring the full list back.
     */
    private List<UserStatuses> allStatuses;
    private Context context;

    /**
     * Both lists start as the same data reference. The context is used later for colours, font
     * assets and Glide loads.
     */
    public StatusAdapter(OrderedRealmCollection data, boolean autoUpdate, Context context, OnStatusClickListener listener) {
        super(data, autoUpdate);
        this.statuses = data;
        this.allStatuses = data;
        this.context = context;
        this.listener = listener;
    }

    /**
     * Loads assets/fonts/<fontName> only when FontAssets accepts the name. Otherwise the view keeps
     * whatever typeface it already had.
     */
    private void applyFont(TextView view, String fontName) {
        if (FontAssets.hasAsset(fontName)) {
            view.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName));
        }
    }

    public void filter(String query) {
        // Trimming makes a whitespace-only query such as "   " count as empty. A null query throws
        // NullPointerException here.
        if (query.trim().isEmpty()) {
            this.statuses = allStatuses;
        } else {
            this.statuses = ChatRepository.getInstance().searchStatuses(query);
        }
        // the shown list becomes the base adapter's data, so that its change notices follow the rows
        updateData((OrderedRealmCollection<UserStatuses>) statuses);
    }

    @Override
    public void onBindViewHolder(StatusViewHolder holder, int position) {
        // The position indexes the filtered list, not allStatuses.
        holder.bind(statuses.get(position));
    }

    @Override
    public StatusViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_status, parent, false);
        return new StatusViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return statuses.size();
    }

    public interface OnStatusClickListener {
        void onStatusClick(View view, UserStatuses userStatuses);
    }

    class StatusViewHolder extends RecyclerView.ViewHolder {
        private CircularStatusView circularStatusView;
        private TextView usernameView;
        private TextView lastTimeView;
        private CircleImageView profileImage;
        private TextViewWithShapeBackground textStatusView;
        /**
         * Captured once from the inflated view so each bind can reset the font before applyFont.
         * Without that reset, a recycled row would keep the previous row's custom font whenever
         * the new font name is not accepted.
         */
        private final Typeface defaultTypeface;

        public StatusViewHolder(View itemView) {
            super(itemView);
            profileImage = itemView.findViewById(R.id.profile_image);
            usernameView = itemView.findViewById(R.id.tv_username);
            lastTimeView = itemView.findViewById(R.id.tv_last_status_time);
            circularStatusView = itemView.findViewById(R.id.circular_status_view);
            textStatusView = itemView.findViewById(R.id.tv_text_status);
            defaultTypeface = textStatusView.getTypeface();
        }

        /**
         * Colours portion i from statuses[i].isSeen(). For example, seen, unseen, seen gives
         * portions 0 and 2 the seen colour and portion 1 the not-seen colour. bind sets the
         * portion count before calling this.
         */
        private void updateSeenPortions(RealmResults<Status> statuses) {
            for (int i = 0; i < statuses.size(); i++) {
                int portionColor = statuses.get(i).isSeen() ? context.getResources().getColor(R.color.status_seen_color) : context.getResources().getColor(R.color.status_not_seen_color);
                circularStatusView.setPortionColorForIndex(i, portionColor);
            }
        }

        /**
         * Clears the text and returns the shape to black, so a recycled view does not keep an
         * earlier row's text status.
         */
        private void resetTextStatus() {
            textStatusView.setText("");
            textStatusView.setShapeColor(Color.BLACK);
        }

        public void bind(final UserStatuses userStatuses) {
            User user = userStatuses.getUser();

            //current user status
            if (user == null) {
                // The name and thumbnail then come from the stored current user.
                user = Preferences.getCurrentUser();
            }

            usernameView.setText(user.getProperUserName());

            // The last element of this result drives the time label, the preview and the ring
            // size.
            final RealmResults<Status> statuses = userStatuses.getFilteredStatuses();

            if (!statuses.isEmpty()) {
                Status lastItem = statuses.last();
                lastTimeView.setText(TimeFormatter.formatTimestamp(lastItem.getTimestamp()));
                // One ring segment per status, so 4 statuses give 4 segments.
                circularStatusView.setPortionsCount(statuses.size());
                // When all are seen, one call colours every portion. Otherwise each index is
                // coloured separately.
                if (userStatuses.isAreAllSeen()) {
                    circularStatusView.setPortionsColor(context.getResources().getColor(R.color.status_seen_color));
                } else {
                    updateSeenPortions(statuses);
                }

                // text status
                if (lastItem.getType() == 3) {
                    textStatusView.setVisibility(View.VISIBLE);
                    profileImage.setVisibility(View.GONE);
                    TextStatus textStatusObj = lastItem.getTextStatus();
                    // With a null text object the view stays visible but keeps whatever text and
                    // shape colour it already had.
                    if (textStatusObj != null) {
                        String text = textStatusObj.getText();
                        textStatusView.setText(text);
                        // Color.parseColor throws on an unparseable or null colour string. Any
                        // such failure falls back to a black shape.
                        try {

                            String statusBackgroundColor = textStatusObj.getBackgroundColor();
                            textStatusView.setShapeColor(Color.parseColor(statusBackgroundColor));
                        } catch (Exception e) {
                            textStatusView.setShapeColor(Color.BLACK);
                        }
                        // The reset must come before applyFont, because applyFont leaves the
                        // typeface untouched when it rejects the name.
                        textStatusView.setTypeface(defaultTypeface);
                        applyFont(textStatusView, textStatusObj.getFontName());

                    }
                } else {
                    textStatusView.setVisibility(View.GONE);
                    profileImage.setVisibility(View.VISIBLE);
                    // The last status's thumbnail replaces the text preview. resetTextStatus then
                    // clears the hidden view.
                    Glide.with(context)
                            .load(lastItem.getThumbImg())
                            .into(profileImage);

                    //reset the background color of text status
                    resetTextStatus();
                }

            } else {

                // With no statuses, the time is cleared, the ring has zero portions and the user's
                // own thumbnail is shown.
                lastTimeView.setText("");
                circularStatusView.setPortionsCount(0);
                textStatusView.setVisibility(View.GONE);
                profileImage.setVisibility(View.VISIBLE);
                Glide.with(context)
                        .load(user.getThumbImg())
                        .into(profileImage);

                resetTextStatus();

            }


            // Set on every bind so the click reports the row now bound, not an earlier one. A null
            // listener is ignored.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null)
                        listener.onStatusClick(view, userStatuses);
                }
            });
        }
    }
}
