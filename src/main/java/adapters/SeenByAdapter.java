package adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.chat.ui.UserActionCallback;
import app.util.TimeFormatter;

import com.bumptech.glide.Glide;
import com.devlomi.fireapp.model.realms.StatusSeenBy;
import com.devlomi.fireapp.model.realms.User;
import com.town.chat.R;

import java.util.List;

/**
 * Who saw a status: one row per viewer with the viewer's photo, name and the time seen; a tap on
 * the row reports the viewer to the UserActionCallback.
 */
public class SeenByAdapter extends RecyclerView.Adapter<SeenByAdapter.SeenByHolder> {

    private final List<StatusSeenBy> seenBy;
    private final UserActionCallback callback;

    public SeenByAdapter(List<StatusSeenBy> seenBy, UserActionCallback callback) {
        this.seenBy = seenBy;
        this.callback = callback;
    }

    @Override
    public SeenByHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SeenByHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_user, parent, false));
    }

    @Override
    public void onBindViewHolder(SeenByHolder holder, int position) {
        StatusSeenBy entry = seenBy.get(position);
        User user = entry.getUser();
        String name = user == null ? "" : user.getUserName();
        holder.name.setText(name);
        holder.time.setText(TimeFormatter.formatTimestamp(entry.getSeenAt()));
        if (user != null && user.getThumbImg() != null)
            Glide.with(holder.itemView.getContext()).load(user.getThumbImg()).into(holder.photo);
        else {
            Glide.with(holder.itemView.getContext()).clear(holder.photo);
            holder.photo.setImageDrawable(null);
        }
        holder.itemView.setOnClickListener(v -> {
            if (user != null) callback.onUserAction(user, v, name);
        });
    }

    @Override
    public int getItemCount() {
        return seenBy == null ? 0 : seenBy.size();
    }

    static class SeenByHolder extends RecyclerView.ViewHolder {
        final ImageView photo;
        final TextView name;
        final TextView time;

        SeenByHolder(View itemView) {
            super(itemView);
            photo = itemView.findViewById(R.id.user_photo);
            name = itemView.findViewById(R.id.tv_name);
            time = itemView.findViewById(R.id.tv_status);
        }
    }
}
