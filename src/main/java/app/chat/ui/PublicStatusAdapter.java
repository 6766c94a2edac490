/*
 * Lists groups of statuses, one row per StatusGroup, showing the group's date and a preview of its
 * last status inside a ring with one portion per status. onBindViewHolder sets the date and hands
 * the group's statuses to the holder's bind. That method shows either a coloured text card for
 * text statuses or an image loaded with Glide for other types. An empty group falls back to the
 * adapter's user thumbnail. Clicks report the bound position to the optional listener.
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

import model.StatusGroup;

import com.bumptech.glide.Glide;
import com.devlomi.circularstatusview.CircularStatusView;
import com.devlomi.fireapp.model.realms.Status;
import com.devlomi.fireapp.model.realms.TextStatus;
import com.devlomi.fireapp.model.realms.User;
import com.devlomi.fireapp.views.TextViewWithShapeBackground;
import com.town.chat.R;

import de.hdodenhof.circleimageview.CircleImageView;

import app.util.FontAssets;

import java.util.List;

public class PublicStatusAdapter extends RecyclerView.Adapter<PublicStatusAdapter.PublicStatusViewHolder> {

    Context context;
    List<StatusGroup> items;
    User user;
    private OnPublicStatusClickListener listener;

    public PublicStatusAdapter(List<StatusGroup> items, Context context, OnPublicStatusClickListener listener, User user) {
        this.items = items;
        this.context = context;
        this.listener = listener;
        this.user = user;

    }

    /**
     * Loads the typeface from the fonts/ asset folder only when FontAssets reports the name
     * present, so an unknown name leaves the current typeface in place; each call creates a new
     * Typeface.
     */
    private void applyFont(TextView textView, String fontName) {
        if (FontAssets.hasAsset(fontName)) {
            android.graphics.Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName);
            textView.setTypeface(tf);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(PublicStatusViewHolder viewHolder, int position) {
        viewHolder.dateView.setText(items.get(position).getDate());
        viewHolder.bind(items.get(position).getStatuses(), position);
    }

    @Override
    public PublicStatusViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new PublicStatusViewHolder(LayoutInflater.from(context).inflate(R.layout.raw_public_status, viewGroup, false));
    }

    public interface OnPublicStatusClickListener {
        void onItemClick(View view, int position);
    }

    class PublicStatusViewHolder extends RecyclerView.ViewHolder {

        private final TextView dateView;
        private CircleImageView avatar;
        private CircularStatusView statusRing;
        private TextViewWithShapeBackground textStatus;
        private final Typeface defaultTypeface;

        public PublicStatusViewHolder(View itemView) {
            super(itemView);

            avatar = itemView.findViewById(R.id.profile_image);
            statusRing = itemView.findViewById(R.id.circular_status_view);
            textStatus = itemView.findViewById(R.id.tv_text_status);
            dateView = itemView.findViewById(R.id.txtDate);
            defaultTypeface = textStatus.getTypeface();
        }

        /**
         * Sends each status index with the primary colour to the ring's f call; indexes match the
         * count set by setPortionsCount, so three statuses give calls for 0, 1 and 2.
         */
        private void showPortions(List<Status> statuses) {
            for (int i = 0; i < statuses.size(); i++) {
                String userId = statuses.get(i).getUserId();
                Status status = statuses.get(i);
                int color = context.getResources().getColor(R.color.colorPrimary);
                statusRing.setPortionColorForIndex(i, color);
            }
        }

        /**
         * Clears the text card to empty text on black, so a recycled row keeps no text or colour
         * from an earlier text status.
         */
        private void resetTextBackground() {
            textStatus.setText("");
            textStatus.setShapeColor(Color.BLACK);
        }


        /**
         * Previews the last status of the list and sets the row's click handling for the given
         * position.
         */
        public void bind(List<Status> statuses, int position) {
            if (!statuses.isEmpty()) {
                Status status = statuses.get(statuses.size() - 1);
                // The portion count is set before showPortions so every index it passes falls
                // within the ring's portions.
                statusRing.setVisibility(View.VISIBLE);
                statusRing.setPortionsCount(statuses.size());
                showPortions(statuses);
                // type 3: text status
                if (status.getType() == 3) {
                    textStatus.setVisibility(View.VISIBLE);
                    avatar.setVisibility(View.GONE);

                    TextStatus textStatus = status.getTextStatus();
                    if (textStatus != null) {
                        this.textStatus.setText(textStatus.getText());
                        // parseColor throws for a null or malformed code; the catch falls back to
                        // black, while a valid code such as "#FF0000" gives opaque red.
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

                    // A non-empty thumbnail is preferred; without one, only type 1 loads its
                    // content, and other types clear the avatar's image.
                    if (status.getThumbImg() != null && status.getThumbImg().length() > 0)
                        Glide.with(context).load(status.getThumbImg()).into(avatar);
                    else {
                        // without a thumbnail, type 1 shows its content as the image
                        if (status.getType() == 1)
                            Glide.with(context).load(status.getContent()).into(avatar);
                        else
                            Glide.with(context).clear(avatar);
                    }
                    // The text card is hidden here, but it is still cleared so it holds nothing
                    // from an earlier bind.
                    resetTextBackground();
                }

            } else {
                // With no statuses the row shows the adapter's user thumbnail; this branch shows
                // the avatar and hides the text card and the ring.
                textStatus.setVisibility(View.GONE);
                statusRing.setVisibility(View.GONE);
                avatar.setVisibility(View.VISIBLE);
                Glide.with(context).load(user.getThumbImg()).into(avatar);
                resetTextBackground();
            }

            // A new listener is set on every bind so the captured position matches the current
            // bind; the null check lets the adapter run without a listener.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(v, position);
                    }
                }
            });

        }


    }
}
