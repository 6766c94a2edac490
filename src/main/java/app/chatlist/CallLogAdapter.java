/*
 * Shows call records from a Realm collection as rows, with a search that swaps the shown list, a
 * highlight for selected calls, and callbacks to a listener. The adapter keeps two lists. items is
 * what the rows read, and allItems is the full data, so a blank search can restore it. The
 * selection list belongs to the caller and is only read while a row is bound, so a change to it
 * shows only after that row is bound again. Row taps, long presses and call-button taps go to the
 * listener along with the call and the row's overlay.
 */
package app.chatlist;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.support.ChatRepository;
import app.util.TimeFormatter;

import com.bumptech.glide.Glide;
import com.devlomi.fireapp.model.realms.FireCall;
import com.devlomi.fireapp.model.realms.User;
import com.devlomi.hidely.hidelyviews.HidelyImageView;
import com.town.chat.R;

import de.hdodenhof.circleimageview.CircleImageView;

import io.realm.OrderedRealmCollection;
import io.realm.RealmRecyclerViewAdapter;

import java.util.List;

/**
 * Rows are bound from items, not from the base adapter's getItem, so they follow whichever list
 * search last chose.
 */
public class CallLogAdapter extends RealmRecyclerViewAdapter<FireCall, CallLogAdapter.CallLogViewHolder> {
    private Context context;
    /**
     * Owned by the caller and never changed here. bind checks it with contains to decide each
     * row's highlight.
     */
    private List<FireCall> selectedItems;

    private CallLogListener listener;

    /**
     * The list the rows show now. It starts as the constructor's data and is replaced by search.
     */
    private List<FireCall> items;
    /**
     * Keeps the full unfiltered data, so a blank query can return to it after a search.
     */
    private List<FireCall> allItems;

    public CallLogAdapter(OrderedRealmCollection<FireCall> data, List<FireCall> selectedItems, Context context, CallLogListener listener) {
        // Passing true turns on auto-update, so the base adapter listens for Realm changes and
        // refreshes rows by itself.
        super(data, true);

        this.items = data;
        allItems = items;

        this.selectedItems = selectedItems;
        this.context = context;
        this.listener = listener;
    }

    /**
     * The query must not be null, since trim is called on it. A query of only spaces, such as "
     * ", trims to empty and restores allItems. Any other query is passed untrimmed to the
     * repository.
     */
    public void search(String query) {

        if (query.trim().isEmpty())
            items = allItems;
        else
            items = ChatRepository.getInstance().searchCalls(query);

        // The whole list may have been swapped and its size changed, so a full refresh is used
        // instead of item-level updates. The shown list becomes the base adapter's data, so that
        // its change notices follow the rows on screen.
        updateData((OrderedRealmCollection<FireCall>) items);
    }

    @Override
    public void onBindViewHolder(CallLogViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public CallLogViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_call, parent, false);
        return new CallLogViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // Counts the shown list, so after a search the row count matches the filtered results.
        return items.size();
    }

    /**
     * An inner, non-static class, so its rows can reach the adapter's context, listener and
     * selection list.
     */
    class CallLogViewHolder extends RecyclerView.ViewHolder {

        private CircleImageView profileImage;
        private TextView usernameView;
        private TextView timeView;
        private ImageView callTypeIcon;
        private ImageButton callButton;
        private HidelyImageView selectedOverlay;

        public CallLogViewHolder(View itemView) {
            super(itemView);

            profileImage = itemView.findViewById(R.id.profile_image);
            usernameView = itemView.findViewById(R.id.tv_username);
            timeView = itemView.findViewById(R.id.tv_call_time);
            callTypeIcon = itemView.findViewById(R.id.call_type);
            callButton = itemView.findViewById(R.id.btn_call);
            selectedOverlay = itemView.findViewById(R.id.img_selected);
        }

        /**
         * Maps the call type to a tinted arrow icon. Type 1 gives the ic_call_made icon in green,
         * type 2 gives ic_call_received in green, and any other value, 0 for example, gives
         * ic_call_received in red. Both drawables are loaded on every call, but only one is
         * returned.
         */
        private Drawable getCallTypeDrawable(int type) {
            Drawable iconReceived = context.getResources().getDrawable(R.drawable.ic_call_received);
            Drawable iconMade = context.getResources().getDrawable(R.drawable.ic_call_made);

            switch (type) {
                case 1:
                    // Drawables loaded from resources share their constant state. mutate gives
                    // this instance its own state, so the tint does not spread to other uses of
                    // the same icon.
                    iconMade.mutate();
                    DrawableCompat.setTintMode(iconMade, PorterDuff.Mode.SRC_IN);
                    DrawableCompat.setTint(iconMade, context.getResources().getColor(R.color.colorGreen));
                    return iconMade;
                case 2:
                    iconReceived.mutate();
                    DrawableCompat.setTintMode(iconReceived, PorterDuff.Mode.SRC_IN);
                    DrawableCompat.setTint(iconReceived, context.getResources().getColor(R.color.colorGreen));
                    return iconReceived;
                default:
                    iconReceived.mutate();
                    DrawableCompat.setTintMode(iconReceived, PorterDuff.Mode.SRC_IN);
                    DrawableCompat.setTint(iconReceived, context.getResources().getColor(R.color.red));
                    return iconReceived;
            }
        }

        public void bind(FireCall call) {
            User user = call.getUser();
            // With no linked user, the phone number is shown instead of a name, and the picture
            // that a recycled row may hold is cleared.
            if (user != null) {
                usernameView.setText(user.getProperUserName());
                Glide.with(context).load(user.getThumbImg()).into(profileImage);
            } else {
                usernameView.setText(call.getPhoneNumberValue());
                Glide.with(context).clear(profileImage);
            }

            callTypeIcon.setImageDrawable(getCallTypeDrawable(call.getTypeValue()));
            // A video call gets the videocam icon and any other call gets the phone icon, both set
            // again on each bind.
            callButton.setImageResource(call.isVideoValue() ? R.drawable.ic_videocam_blue : R.drawable.ic_phone_blue);

            timeView.setText(TimeFormatter.formatTimestamp(call.getTimestamp()));


            // Both branches set the background and the overlay, because a recycled row may still
            // show the previous call's selection state.
            if (selectedItems.contains(call)) {
                this.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.item_selected_background_color));
                selectedOverlay.setVisibility(View.VISIBLE);
            } else {
                this.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.bgColor));
                selectedOverlay.setVisibility(View.INVISIBLE);
            }

            // Listeners are set again on each bind so that they capture the call now in this row,
            // not one from before recycling.
            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(selectedOverlay, v, call);
                    }
                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (listener != null) {
                        listener.onItemLongClick(selectedOverlay, v, call);
                    }
                    // Returning true consumes the long press, so a normal click is not also
                    // delivered after it.
                    return true;
                }
            });

            callButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onCallButtonClick(v, call);
                    }
                }
            });
        }
    }


    public interface CallLogListener {
        void onItemClick(HidelyImageView selectedOverlay, View item, FireCall call);

        void onItemLongClick(HidelyImageView selectedOverlay, View item, FireCall call);

        void onCallButtonClick(View view, FireCall call);
    }
}
