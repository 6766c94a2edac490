/*
 * Shows each Review from a caller-supplied list as a row with a name and the review text.
 * RecyclerView asks getItemCount for the size, onCreateViewHolder inflates row_telimolism and
 * caches its views in ReviewHolder, and onBindViewHolder fills those views for one position. The
 * list is kept by reference, so a caller that changes it must notify the adapter itself.
 */
package app.chat.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import model.Review;

import com.town.chat.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class ReviewAdapter extends RecyclerView.Adapter<ReviewAdapter.ReviewHolder> {

    List<Review> items;
    Context context;

    public ReviewAdapter(Context context, List<Review> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ReviewHolder holder, int position) {

        holder.name.setText(items.get(position).getName());
        holder.review.setText(items.get(position).getReview());

        // Card and initials are made visible on every bind, so a recycled row always shows them
        // whatever state an earlier item left.
        holder.card.setVisibility(View.VISIBLE);
        holder.initials.setVisibility(View.VISIBLE);
        // Reads back the text just put into name, so the initials view shows the same full name
        // string; this must come after the name is set.
        holder.initials.setText(holder.name.getText().toString());

    }

    @NonNull
    @Override
    public ReviewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ReviewHolder(LayoutInflater.from(context).inflate(R.layout.row_telimolism, parent, false));
    }

    class ReviewHolder extends RecyclerView.ViewHolder {

        private final CircleImageView photo;
        private final LinearLayout card;
        private final TextView initials;
        private final TextView review;
        private final TextView name;


        public ReviewHolder(@NonNull View itemView) {
            super(itemView);
            photo = itemView.findViewById(R.id.user_photo);
            card = itemView.findViewById(R.id.cardBg);
            initials = itemView.findViewById(R.id.textImg);
            review = itemView.findViewById(R.id.tvReview);
            name = itemView.findViewById(R.id.tvName);
        }
    }
}
