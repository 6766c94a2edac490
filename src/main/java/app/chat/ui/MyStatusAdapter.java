/*
 * Lists the user's own statuses from a live Realm collection, showing the time, the seen count,
 * and either a thumbnail or a text-status tile. Selection lives in the caller's selectedStatuses,
 * which the adapter only reads when binding, painting selected rows light blue and showing their
 * selectedIcon. Clicks and long clicks are forwarded to the StatusActionListener supplied through
 * setListener.
 */
package app.chat.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.devlomi.fireapp.model.realms.Status;
import com.devlomi.fireapp.views.TextViewWithShapeBackground;
import com.devlomi.hidely.hidelyviews.HidelyImageView;
import com.town.chat.R;

import de.hdodenhof.circleimageview.CircleImageView;

import app.util.TimeFormatter;

import io.realm.OrderedRealmCollection;
import io.realm.RealmRecyclerViewAdapter;

import java.util.List;

public class MyStatusAdapter extends RealmRecyclerViewAdapter<Status, MyStatusAdapter.MyStatusViewHolder> {
    private List<Status> statuses;
    /**
     * Owned by the caller; rows read it only in bind, so a change shows only after the caller
     * notifies the adapter.
     */
    private List<Status> selectedStatuses;
    private Context context;
    private StatusActionListener listener;

    public MyStatusAdapter(OrderedRealmCollection<Status> data, List<Status> selectedStatuses, Context context) {
        // Passing true turns on Realm auto-updates, so changes to data refresh the list, and
        // statuses refers to that same collection.
        super(data, true);
        this.statuses = data;
        this.selectedStatuses = selectedStatuses;
        this.context = context;
    }

    @Override
    public MyStatusViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_my_status, parent, false);
        return new MyStatusViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyStatusViewHolder holder, int position) {
        holder.bind(statuses.get(position));
    }

    public void setListener(StatusActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return statuses.size();
    }

    class MyStatusViewHolder extends RecyclerView.ViewHolder {
        private CircleImageView profileImage;
        private TextView timeText;
        private HidelyImageView selectedIcon;
        private TextView seenCountText;
        private TextViewWithShapeBackground textStatusView;

        public MyStatusViewHolder(View view) {
            super(view);
            profileImage = (CircleImageView) view.findViewById(R.id.profile_image);
            timeText = (TextView) view.findViewById(R.id.tv_status_time);
            selectedIcon = (HidelyImageView) view.findViewById(R.id.img_selected);
            seenCountText = (TextView) view.findViewById(R.id.tv_status_seen_count);
            textStatusView = (TextViewWithShapeBackground) view.findViewById(R.id.tv_text_status);
        }

        public void bind(Status status) {
            // Membership is tested with contains, so which rows look selected depends on Status
            // equality.
            if (selectedStatuses.contains(status)) {
                itemView.setBackgroundColor(context.getResources().getColor(R.color.light_blue));
                selectedIcon.setVisibility(View.VISIBLE);
            } else {
                itemView.setBackgroundColor(Color.WHITE);
                selectedIcon.setVisibility(View.INVISIBLE);
            }

            timeText.setText(TimeFormatter.formatTime(status.getTimestamp()));
            seenCountText.setText(status.getSeenCount() + "");

            // Listeners are set again on every bind so that a recycled row captures the status it
            // now shows; taps do nothing until setListener has supplied a listener.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onStatusClick(view, selectedIcon, status);
                    }
                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (listener != null) {
                        listener.onStatusLongClick(view, selectedIcon, status);
                    }
                    // Returning true consumes the long press, so no normal click is delivered for
                    // it as well.
                    return true;
                }
            });

            // Type 3 is a text status
            if (status.getType() == 3) {
                textStatusView.setVisibility(View.VISIBLE);
                profileImage.setVisibility(View.GONE);
                textStatusView.setText(status.getTextStatus().getText());
                // parseColor throws IllegalArgumentException when the stored background colour is
                // not in a format it accepts, such as #RRGGBB.
                textStatusView.setShapeColor(Color.parseColor(status.getTextStatus().getBackgroundColor()));
            } else {
                textStatusView.setVisibility(View.GONE);
                profileImage.setVisibility(View.VISIBLE);
                // All other statuses show their thumbnail through Glide, loaded with the adapter's
                // context.
                Glide.with(context)
                        .load(status.getThumbImg())
                        .into(profileImage);
            }
        }
    }

    public interface StatusActionListener {
        void onStatusClick(View view, HidelyImageView iconView, Status status);

        void onStatusLongClick(View view, HidelyImageView iconView, Status status);
    }
}
