/*
 * Shows each Review as a row using row_telimolism2, with leading and trailing whitespace stripped
 * from the name and the review before display. The caller's list is kept by reference and read on
 * every call. onCreateViewHolder builds a TrimmedReviewHolder that caches the row's views, and
 * onBindViewHolder fills them for one position.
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

public class TrimmedReviewAdapter extends RecyclerView.Adapter<TrimmedReviewAdapter.TrimmedReviewHolder> {

    List<Review> items;
    Context context;

    public TrimmedReviewAdapter(Context context, List<Review> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull TrimmedReviewHolder holder, int position) {
        // trim returns a new string, so the stored Review keeps its original text; for example, a
        // review of "  Great job  " is shown as "Great job".
        String review = items.get(position).getReview().trim();

        holder.name.setText(items.get(position).getName().trim());
        holder.review.setText(review);

        // Both views are made visible on every bind, so a recycled row never keeps a hidden state
        // from an earlier item.
        holder.card.setVisibility(View.VISIBLE);
        holder.initials.setVisibility(View.VISIBLE);
        // The initials view receives the already trimmed full name read back from name, so this
        // must follow the name assignment.
        holder.initials.setText(holder.name.getText().toString());

    }

    @NonNull
    @Override
    public TrimmedReviewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TrimmedReviewHolder(LayoutInflater.from(context).inflate(R.layout.row_telimolism2, parent, false));
    }

    class TrimmedReviewHolder extends RecyclerView.ViewHolder {

        private final CircleImageView photo;
        private final LinearLayout card;
        private final TextView initials;
        private final TextView review;
        private final TextView name;


        public TrimmedReviewHolder(@NonNull View itemView) {
            super(itemView);
            photo = itemView.findViewById(R.id.user_photo);
            card = itemView.findViewById(R.id.cardBg);
            initials = itemView.findViewById(R.id.textImg);
            review = itemView.findViewById(R.id.tvReview);
            name = itemView.findViewById(R.id.tvName);
        }
    }
}
