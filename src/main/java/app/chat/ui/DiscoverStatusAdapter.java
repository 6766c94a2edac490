/*
 * Binds each User in a Realm-backed list to a grid cell that previews that user's statuses as a
 * looping story, next to the name, photo or initials, moment count, distance and last-seen text.
 * On each bind, the user's statuses are fetched from RealmRepository, and their durations are fed
 * to the StoriesProgressView. The progress view's listener then moves a per-holder currentIndex
 * back, forward or to zero and calls showStatus each time. showStatus resets the cell and
 * dispatches by status type to image loading, thumbnail loading or text rendering, and their async
 * callbacks re-check currentIndex before touching views. A SparseBooleanArray keyed by adapter
 * position records which cells have had their progress started, so o and j are called only once
 * per visibility change.
 */
package app.chat.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.devlomi.fireapp.model.realms.Status;
import com.devlomi.fireapp.model.realms.TextStatus;
import com.devlomi.fireapp.model.realms.User;
import com.town.chat.R;

import app.util.BitmapUtils;
import app.util.FontAssets;
import app.chat.support.ChatRepository;
import app.util.TimeFormatter;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import io.getstream.avatarview.AvatarView;
import io.realm.OrderedRealmCollection;
import io.realm.RealmRecyclerViewAdapter;

import java.text.DecimalFormat;
import java.util.List;

import jp.shts.android.storiesprogressview.StoriesProgressView;

import com.bumptech.glide.request.RequestListener;

import com.bumptech.glide.request.target.Target;

import app.status.StatusManager;

import com.bumptech.glide.load.DataSource;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;

/**
 * Extends RealmRecyclerViewAdapter, so with autoUpdate set, Realm changes to the User collection
 * can refresh the grid; every row uses the single StatusViewHolder type.
 */
public class DiscoverStatusAdapter extends RealmRecyclerViewAdapter<User, RecyclerView.ViewHolder> {


    /**
     * Shared by all binds; the pattern keeps two decimals and at least one integer digit, so 0.5
     * formats as 0.50 and 3.14159 as 3.14.
     */
    private static final DecimalFormat distanceFormat = new DecimalFormat("0.00");
    private final OnUserClickListener clickListener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    Context context;
    /**
     * Same collection that was passed to super; getItemCount and onBindViewHolder both read from
     * it, so they see the same data.
     */
    List<User> users;
    /**
     * Per adapter position, records whether o has been called on that cell's progress view since
     * it last became visible; a position never put reads as false.
     */
    private SparseBooleanArray startedItems;

    public DiscoverStatusAdapter(Context context, OrderedRealmCollection<User> data, boolean autoUpdate, OnUserClickListener clickListener) {
        super(data, autoUpdate);
        this.context = context;
        this.users = data;
        this.clickListener = clickListener;
        startedItems = new SparseBooleanArray();
    }

    public interface OnUserClickListener {
        /**
         * Called with the tapped user and its getName value, even when the cell shows getUserName
         * instead.
         */
        void onUserClick(User user, String username);
    }

    @Override
    public StatusViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates without attaching, because RecyclerView attaches the view itself; the layout
        // must contain every id that StatusViewHolder looks up.
        return new StatusViewHolder(LayoutInflater.from(context).inflate(R.layout.item_discover_grid, parent, false));
    }

    // status types: 1 = image, 2 = video, 3 = text
    private long[] getStoryDurations(OrderedRealmCollection<Status> myStatuses) {
        // Holds one entry per status in the collection's order, so index i lines up with progress
        // segment i; an empty collection gives an empty array. Example: image, video with
        // getDuration 15000, text gives [7000, 15000, 6000].
        long[] storyDuration = new long[myStatuses.size()];

        for (int i = 0; i < myStatuses.size(); i++) {

            Status status = myStatuses.get(i);
            if (status.getType() == 1) {
                //image statuses are shown for 7 seconds
                storyDuration[i] = 7000L;
            } else if (status.getType() == 3) {
                storyDuration[i] = 6000L;
            } else {
                // Any type other than 1 or 3, video included, uses the stored duration value
                // unchanged.
                storyDuration[i] = status.getDuration();
            }
        }
        return storyDuration;
    }

    /**
     * Builds the prepared and error listeners and only stores them on the holder; they take effect
     * only once something assigns them to the VideoView. size is captured at bind time.
     */
    private void setupMediaPlayer(final StatusViewHolder holder, final OrderedRealmCollection<Status> statuses, final int size) {

        holder.preparedListener = new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                // Compares the holder's index at the moment the player is ready with the size
                // captured at setup, so a callback that arrives after the index left that range
                // leaves the views alone.
                if (isValidIndex(holder.currentIndex, size)) {

                    holder.image.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.GONE);
                    holder.storiesProgress.resumeAt(holder.currentIndex);

                    holder.videoView.start();
                    // Setting volume 0 on both channels keeps preview playback muted.
                    mp.setVolume(0f, 0f);
                }
            }
        };


        // playback errors are swallowed
        holder.errorListener = new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                return true;
            }
        };

    }


    /**
     * Half-open range check: for size 3, indexes 0, 1 and 2 pass while -1 and 3 fail; size 0
     * rejects every index.
     */
    private boolean isValidIndex(int index, int size) {
        return index >= 0 && index < size;
    }


    /**
     * Returns whether any part of the view is currently visible, as reported by
     * getLocalVisibleRect, which overwrites rect. The view's parent must be a RelativeLayout, or
     * the cast throws ClassCastException.
     */
    private boolean isVisibleOnScreen(View view) {

        Rect rect = new Rect();
        RelativeLayout parent = (RelativeLayout) view.getParent();
        parent.getHitRect(rect);
        if (view.getLocalVisibleRect(rect)) {
            return true;
        } else {
            return false;
        }
    }

    private void onItemClick(User user, View view) {
        // The view argument is not used; only the user and its getName value reach the listener.
        clickListener.onUserClick(user, user.getName());
    }

    private void loadImageStatus(Status currentStatus, StatusViewHolder holder, OrderedRealmCollection<Status> statuses, int size) {
        //if image wasn't downloaded yet , load it from its remote content
        String path;


        // The local copy wins when present; otherwise the status content value is passed to the
        // loader as the source.
        if (currentStatus.getLocalPath() == null) {
            path = currentStatus.getContent();
        } else {
            path = currentStatus.getLocalPath();
        }


        Glide.with(context).load(path).diskCacheStrategy(DiskCacheStrategy.ALL)
                .transition(
                        DrawableTransitionOptions.withCrossFade()

                ).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {

                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                // The drawable is applied only if the holder's index, read when loading finishes,
                // is still below the size passed in. This listener sets it on holder.image
                // directly, in addition to the chain's own target.
                if (isValidIndex(holder.currentIndex, size)) {
                    holder.progressBar.setVisibility(View.GONE);
                    holder.storiesProgress.resumeAt(holder.currentIndex);
                    holder.image.setImageDrawable(resource);
                }
                return false;
            }
        }).into(holder.image);
    }

    private void showStatus(Status currentStatus, StatusViewHolder holder, OrderedRealmCollection<Status> statuses) {


        // Resets the cell to the image layout on black before dispatching, because the holder may
        // still show a video, text or background colour from an earlier status.
        holder.storiesProgress.setCurrent(holder.currentIndex);
        holder.videoView.setVisibility(View.GONE);
        holder.image.setVisibility(View.VISIBLE);
        holder.image.setVisibility(View.VISIBLE);


        holder.statusText.setVisibility(View.GONE);
        holder.rootLayout.setBackgroundColor(Color.BLACK);

        // Only image (1) and video (2) statuses carry a thumbnail. It is decoded with BitmapUtils
        // and shown at once, so the cell has content while the full image or video thumbnail loads
        // over it.
        boolean shouldLoadThumb = currentStatus.getType() == 1 || currentStatus.getType() == 2;

        if (shouldLoadThumb && currentStatus.getThumbImg() != null && currentStatus.getThumbImg().length() > 0) {
            holder.image.setImageBitmap(BitmapUtils.blur(context, BitmapUtils.decodeThumb(currentStatus.getThumbImg())));
        }


        // Types other than 1, 2 and 3 get only the reset above and the thumbnail, if any.
        if (currentStatus.getType() == 1) {

            //load image
            loadImageStatus(currentStatus, holder, statuses, statuses.size());


        } else if (currentStatus.getType() == 2) {

            // show the video thumbnail
            loadThumbnail(currentStatus, holder, statuses.size());
        } else if (currentStatus.getType() == 3) {
            // Text statuses need no loading, so the spinner and the media views are hidden before
            // rendering.
            holder.progressBar.setVisibility(View.GONE);
            holder.statusText.setVisibility(View.VISIBLE);
            holder.videoView.setVisibility(View.GONE);
            holder.image.setVisibility(View.GONE);
            TextStatus textStatus = currentStatus.getTextStatus();
            showTextStatus(textStatus, holder, statuses);
        }


    }

    /**
     * Colour, font and text are applied in that order inside one try. Color.parseColor throws
     * IllegalArgumentException on an unknown or malformed colour, which also skips the font, the
     * text and the n call, so the TextView keeps whatever text it held before.
     */
    private void showTextStatus(TextStatus textStatus, StatusViewHolder holder, OrderedRealmCollection<Status> statuses) {
        try {
            String bgColor = textStatus.getBackgroundColor();
            //if this color was faulty the next code will not be executed , and black color will be applied instead
            holder.rootLayout.setBackgroundColor(Color.parseColor(bgColor));
            String font = textStatus.getFontName();


            new FontAssets();
            // The typeface is read from the fonts folder of the app's assets; for example, a font
            // name of x.ttf reads fonts/x.ttf. Without a matching asset, the previous typeface
            // stays.
            if (FontAssets.hasAsset(font)) {
                Typeface t = Typeface.createFromAsset(context.getAssets(), "fonts/" + font);
                holder.statusText.setTypeface(t);
            }

            holder.statusText.setText(textStatus.getText());
            holder.storiesProgress.resumeAt(holder.currentIndex);

        } catch (Exception ex) {
            //if color was wrong , just use black color
            holder.rootLayout.setBackgroundColor(Color.BLACK);
        }

    }


    /**
     * Chooses between a loaded photo and a letter avatar; a null user or uid returns before either
     * view is touched.
     */
    private void loadUserPhoto(User user, ImageView imgUserPhoto, StatusViewHolder statusViewHolder) {
        if (user == null) {
            return;
        }


        if (user.getUid() == null) {
            return;
        }

        // The photo is loaded only if it is non-null and equals neither of two fixed constants,
        // the second compared after trimming; every other case falls through to the initials
        // avatar.
        if (user.getPhoto() != null && !user.getPhoto().equals("https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/default_user_img.png?alt=media&token=YOUR_STORAGE_TOKEN")
                && !user.getPhoto().trim().equals("iVBORw0KGgoAAAANSUhEUgAAAGQAAABkCAYAAABw4pVUAAAAAXNSR0IArs4c6QAAAARzQklUCAgICHwIZIgAABNHSURBVHic7Z17cFTXfce/33NX+9DqCQgE2MY4xBhJBtE4rlOXYOzEjknspG4kG+PUk0dD27QzmWkyk3+a2WmmnWmnjxmSmY6SmSj2DHVmNUDqOpCkiS3bcSB2bIh5GFDsIAMGxEMPtCvt455v/7hXCaUE3dXuleSMPjMaVuLuOefe3z3n/M7v/H6/A8wxxxxzzDHHHHPMMcccc0wvnOkG/C4kmd27d9dks9klhUKh2XGcOmttNYAEgATJmLU2ASBhjIlLEsmcpHEAYwDGAYyRnPh92HXdgUgkchLAaGdnpztjN3cNZo1AUqlUZMWKFdWRSKRJ0gKS8wA0G2NutNZeD2AeySSApP9vwlqbJFktKUlS8B58FkDG/zxKMispA2CQ5ElJb5E867rueWvtRUlnly5dmt2wYUNxpu79ciIz3YAJVqxYUR2NRpdZaz9sjFkvaQ3J6yQ55P99byQBACb+ftn/RwHUX+3ayz9LOmGM2WeM+ZmkH5w7d+44gOEw7qtUZrSHdHV1VTc0NKwF8AGSt0m6CUAjgAZJNSRjIbVxHMCopBEAF0keB/CatXaP67qvPfbYYyMh1BmIGRHItm3blkUikVZJqwHcSnIlgOUA5s1EewAMSeqXdJTk68aYA4VC4WBfX9/xVCplp7Mh0ykQdnV1Jerq6hY6jrPOWvtRkusBLMAsGTolWZLnAbxkrf0+yRfz+fypT33qU1l/jgqdaRPI1q1bYwsXLmwF8EVjzB2SbpBURW8CmC3KhXxtrSDpDMk9AL6RzWZf/fSnPz0+HQ0I/UF0dXVVJRKJ66LR6D3GmA3W2jtJNgGoDrvucpA0TvIcyb3W2l4AP6yrqzu5cePGXJj1hiaQdDrtOI6z0HXdNkm3AbgPwFoAdWHVGRKXAByStJvkL6y1BxzHeSesdUxYYzcB1Ofz+fcbYz4raR3JxpDqCptaAHeQbCP5IoAnIpHIjwFcBFDxeaXiPSSdTjv5fD4ZjUb/xlq7kWQLgBrMkom7DFx4C80jkn5C8p+bmpoylV5QOpUsLJ1ORwG8h2SnpE+QbAXQAMBUsp4ZwgCIA6gn2SApkc1mh9atWze8e/fuig1fFRNIKpUyDQ0Ny40xHwHwBX9tUVOp8i9jXNIQgDMATpDsB/BrAG+TPA3ggqSMMaYI7yFWVbj+GID5ANokDSWTyYG2traLvb29FRm+KjaMLFu2LGqMuUfS50kuQ+UfxATnSL4u6VVjzAFrbb8x5iwAOI6zoFgs3gCg1Vck2gHcGEIbogAWk/wzAIW6urrj8Fb/ZQulInNIOp1OSPoMgI9L+iOS1ZUq2ydL8gyA7ZL2kXzTGDNojBkuFovZwcHBHAAkEoloPB6vttbWwTNGLvetAX9K8jpUvsdmAbziuu5/S/r25s2bB8stsOyH9sQTT8yPx+Otkr5C8n0AFpZb5hVkABwG8Ky1dqe19ljQG0+n0/UAlltr/4TkPQDWoPJCuUDyQLFY/Kd4PP7aQw89NFBOYWXNIV1dXVU1NTV/AOBxkncDaCqnvCsQPM3mVyS3k/w3Y8zxTZs2ZYMW0NPTk2ttbR1oaGh41RgTI3kDPFNNJa0D1QDmGWNi1tpznZ2dJ3p6eqY8yZel/dTX1y8HsB7AA7jC7F0BigAGJX23UCikMcVNpVQqZaPRaMZ13aclPQFv/VCocFuTAD4CYEOxWHxvOQVNqYekUimzadOmRDwe/ySAT5K8eaplXYPzALYBeCYSiRzp7Oycsr7f09Oj++67bzQWi42RLMCzLFfyBTLwekq1MSb/4IMP7l+zZo07Fc1rSj1k8eLF8cbGxlUk74I3LleaMQBvA9juuu7Rzs7OfLkFbtmypeA4zlskvwvgTb+OStMCYENVVVXb2rVrk1MpYEoCaWxsXADgswDWkIxPpYxJOCNpXy6X218JzWWCzs7O4c7Ozv2+pna6UuVeRhxAizHmrzKZzNKpFFCyQHbs2DFfUpuk9QCap1JpAE4A+KXruqEY8Ege8usIgwUA7nIcZ/WOHTvml/rlkgUyPj6+Cp7ldjnCWYkDwClr7aEbb7wxFMcDa+0RSe+EUTa8ueQGSfcUCoVbSv1ySQJJp9NRY0w7PIFES60sKJIu5HK5/ueffz6U7dNoNPo2PKUhTDYAaPfte4EpSSC+SncrvN4RmsGQZCafzw+mUqlQtk0jkcgwvFV2aJBcJmm1tXZVOp0OrIGW9FCNMR8AsApe7whzt9EmEokiQthvAABjjAsgbOeFqDFmFYAPZjKZwHa9QAJJpVKmu7s7TvIDJMta+ARBUmTevHmhCf38+fNRSaHvz0h6rzFmXTKZrA3aSwIJZNmyZdF4PD5P0i0AFpXVygCQrB4eHm5MpVKhCCSZTNb5BtCwWSRpFYCmRCIRC/KFQAJJJpMLHce5F9PnN7UoEom8d/HixZVe/U+wAuGp7FdSR/KusbGxJUEuDiQQ13XnW2vXk2zA9Ljs3ACgvbGxMZRhRVIbgOvDKPsKCKDGdd07JQUaWQIJRFIjyXaEt+64kqUA1hSLxbpUKlUxoaTTaefJJ59MSmr165gOEiRvJRlokTipQFKpVMQY0yDpFknT5UvVDKDdcZz2m266qZLDZH0sFmsnuRbTN2TFANxsrZ0f5OWaVCArV65cCK97R3mlG3p4OJKaAXwuFout7e7uLtte5muJrQC+AG9IDGt+uhL6HppLV65cuXiyi4MMWYsAXE/SYBpdPknWAvgQyY/V1NS8f9euXTFJU6mfW7dujSUSiXZr7YPw9i2m06mbJI2kJQAmndgn70LGzMc0qLpXIQIvLOEhay2Gh4dP9PT0nPVdPAMtGCXx61//erS5uXkRvP3+R+CFO0w7JJuMMQsmu25SgfgT+qQFhcgCkh8ludha+82dO3fuBxBo33rnzp3zFi1a1Gqt/TyA20lWer8/MJLmS5p0Yg+iwdTD80OaKaLwunrCGGPz+fzBdDp9FMApAGcikcjg8PBwBgCSyWS14zgN+Xy+meTSfD5/M7xNo3X+SxWaQXQySDYGcaedVCAk6zFzgTQTxAA0S+og+UFJfQDeAPCrXC53OpFIDAKApIZisbjIcZz3SGoBcDOASSfSaaJBUsNkFwXpIQl4m/izAklN8Hyu3gfANcZY/NYISQBGkgNPi5ouTSoI1QgQghFEIFF4b+iswNf2wnARDZuYpEmfYxC1Nwpvr3iOMpAU84NYr0lQgcyaHvJuhWQUAZSKSQUiL7h7WgIef8+RLg+a/x1MKhDfsaxsv6g5UIDnjXlNgiwMi75QEpVoVYWYeNOKl/0Ang2siuTEfc2W6F4AKJCc9MUOsg4pSMpPn10xMIIXkDkIYAgAJNX5i695mF3CAMm8tXZSn+IgtqxR13VH4DmATRcCkANwGsDbkn5N8gTJIWttBl5ajKwxJue6biESiUy8eVV+D4lNJKUBUEOywVq7lORyeJbeJfB6/LQJTdIlkpcmu25SgVhrR4wxF/08JGHiAsj5D/9NAMclnSR5muQpSWcKhcIl13XHEolEtqOj41pGRnZ3d8eSyWQ1vKxBdX5s/FJJiwHc4Afz3AgvJjKO8BeRQ34o3jUJsjAclnShAg26GhMxIFlJwyTPAfgJgB8Vi8VXN2/ePISpaXjyMy9MZF84Bc/UAgDYtm1bI8nbjDHrSd4LzxmhwXd8cBBCz5E0RHJSP+Ugc8igpLC8/Fx4wZu9AH5QLBb35HK5SzU1NaN9fX05hKRu9/X1Dbe0tPy0WCzui8Vi3y4Wi7fB2yf5MLwIsDCMkBf9n2sSZMi6AOBshSf1rKSjAF4BsN9aezQSifzqyJEjJ6cj+45fxxiAMUkXe3p6ciTPWmv3Amj37WSt8GxPlbrxc5LOTXZRkEn9rOu6J0lalB8KlgNwAcABks9Kem5sbOzAdCV2uRr+fZ0CcKqrq+tn9fX1t0o6RvJD8Nxmm1Ceyi8AInmK5KQO3pMK5PDhw2dXrVr1NjzXy3InvhGSeyV9g+Tehx9+OIygmSmzZcuWAoDXuru7D9fW1u5xXfevAdyN8tdg1lr7zsjIyKQxKUG8Tlxr7ZCko5LKcVA+BmBHsVj8ajab3Xf48OFQs+qUQ39/f76qquqw4zj/IGk7gKNlFDcO4Jgx5sKWLVvKX6kDUFVV1UVr7Sv+FmRJeyN+UrAMgOdJph999NFDpXx/JvDnmEsAjqTT6e3WWpJshnfvJfmJ0UvCuQ/AOQRQUgI5yhUKhUEAe+AliixJ8/HNLv0AXgDw01K+OxuoqanZa4x5Fl76jlJ7tay1WUmvBJnQgYACqampGQDwPwigtl2FDIAfOI5zqBLBm9PNxo0bc8Vi8RiAZ+CbaEpkxBjzbD6fPxXk4kACGRsbyyUSibMA+uB1vcCQzAF4w1pbVoaDGeY8yYMoMXLXz0h3bHx8/Gw8Hg+kSQYSSGdnp/vAAw9kJf0cXkhxYCSBpHVd9127pxKPx2WttUH2My5H0psAXnJddyRo0oNSw9JegmeCcBFwLiEZlbSKZHMqlXrX5c1KpVJmfHy8iWSrMaYU9de11r5RLBZ7k8lk4MwRpYa0HZP0uqS3EDAkTFIdgM0A7m1pabmulPpmAy0tLYsjkcgGAJ/xPV6Ccpzk66Ojo2+UkhKk5FX3U089dRfJR+AlnAni/CB4wntB0tPGmG0Ahmf7BJ9Op51Lly5V19TUPALgIXh2rlL8m5+w1n5n06ZNvaXUW/IQ4jjOIUm7SJ5EsEmO8Fb4d5B81Fp7b6FQWLZ169ZZ6ziRSqVMJBKZX1tbe6ekhyWtQ3Ar8DiAM9baHzmOU/Kaq2SBdHR0nLfWHgTQK6mU9BRxAG0k/9FxnLubmppm0j31mqxfvz5aKBRaAfwdyfeVGI94XtKzJF/v6Ogo2UpeskBIynXdswC+A+AAgi+WCN8llOSfA/hsOp1uKTWwPkxSqZR56qmnlgwMDDwM4G99d9QaBB+m8pKOGmO+aYw5EdRL/3KmpPW89dZbY7lcbr8x5gUApXRLAyAqabXjOB+V1OG67m3pdLoJM7wHvnPnzoaWlpbVJB+S9EkAfwwv6XMpppKjkp4H8CqA0am0o6yHkE6nV1prHwXwRXqHrJRiDRY8U0yPpO8XCoWXs9ns8OnTp8en80SCdDrtjIyM1NfV1bVL2gjgEXjhboHv5TJ7XVehUOh+7LHHDk+1PWUFVGYymf7q6uoXJa3A1CKTagB8HMDaaDS6JxKJ/NfChQtfxdRMFCXz3HPPRY4fP76grq7uYUkfg7cpNR8ljhwkswB+COCFgYGBX5fTprKHiR07dizM5/PtAL7sR+qW7J0iadwY8w6Aw5L2A3jZWnvg6NGjb4fRW7q7u+OJRGKF3947ALyf5M1BwgWu0vZBkocB/Iu19uVNmzaVlWWoIuO2f1LOXwJ4UNLtLO9knBMAXpL0Islfuq47RHLEWjtaVVWV6ejoKJQ6WaZSKdPS0lLtum6d4zi18LxP/hDAB32VNuF71ZeEvAPI9pP8/vj4+H88/vjjZTuDVGwi9d+6v4A3n1yH8ncXc75a/ZoxZq+kfZFI5FAikbhYypERkvjMM88kMpnMLSRvhxfatl7SdSjfmeE4gG+R/PfOzs7Zk0gZ8N7Ctra2VdbaB6y1nwOwtJz0f/5EOQ7Pn2mQ5BCAS5KG4e3Lnyd5Sd4JbBnfw/I3D4RefvaF8AJWmwE0ToSVSVogaUq9wicn6QLJb0nauX379oPlpIa9nIqqmlu3bo0tWLBghTHmEyQ/DuAWeMc9VAw/CncEnqAyAMaMMWOSfpPOyQ+froUXaTXPD1yNoDL3OwrP4v20pO/V1dUdquQhLxXX/VOpVKSlpSVprf2yMWajpJvhrdJnU3jZVLDwzCJvAvhxNBr9+4GBgYzvGFExKv6Qent7bWtra6G2tvaI4zgnATT44cjv9iisrKS9AL4p6T8PHTp0/ktf+lLFk3SG8tb29vaqvb19rLa2digSiZwi+Y6kKnjCmTWmkiD4w+JBAGkAT7uuu+fYsWOnUqlUOBlTwyj0crq6uqoaGxuXWWvv953PboOXTWE2xZtcjRzJi5L2SeotFApPF4vF/rCd+qbNfrRr167YyMjIamPMVyTdgQB5P2aYcwD2kvzXTCbz8+nyrpy2LdX7778/n8lkjhSLxa9aa78G4Hu+E/dsOrXZwjuhZ7ekr5H8KoD9/f3907aZNmNHrxpj2owxq+H5z04cvTpTJ7kNwfMdO2qtPUjyddd1D/y+H736/+p+8sknq2Ox2O0k1wG4w1q73E/LVANvjqkKqY15eLudGXgeiscl/QLAC8aYn3d2do5ghiKPZzwOz5/0I67rNkpaZoy5G8Cd8HYXlyAcTfCU76zxsqQfW2uPZzKZiwAKvv/tjLkszbhAJujq6qqKRqPJZDK5BECz67pNJJtJXg9PAWgEUM3fHmgfk1QtL+1gwjc4jsOL+RiDt4LP+L9nSQ75trG3AZzx40EGXNc9NTo6OlrpBd5UmTUCuZJ0Ou1UVVXVFgqF6yUt8W1TSUkTQonDE0Q1gIRvx8oBGPP3JyYEMfF5yBhzulAo9Pf19V1KpVKhJPqfY4455phjjjnmmGOOOeZ4t/G/ljl/pvmJ4lgAAAAASUVORK5CYII=")) {

            //show the user's photo
            statusViewHolder.avatarView.setVisibility(View.GONE);
            imgUserPhoto.setVisibility(View.VISIBLE);
            // The thumbnail value is preferred over the full photo; only the full-photo request is
            // given n0 with RoundedCorners(20).
            String thumb = user.getThumbImg();

            if (thumb != null && thumb.length() > 0) {

                Glide.with(context).load(thumb).into(imgUserPhoto);

            } else {
                if (user.getPhoto() == null) return;
                Glide.with(context).load(user.getPhoto()).transform(new RoundedCorners(20)).into(imgUserPhoto);

            }

        } else {
            statusViewHolder.avatarView.setVisibility(View.VISIBLE);
            imgUserPhoto.setVisibility(View.GONE);
            //no photo, show the first character of the name
            if (statusViewHolder.nameText.getText().length() > 0) {
                char firstChar = statusViewHolder.nameText.getText().charAt(0);
                statusViewHolder.avatarView.setAvatarInitials(String.valueOf(firstChar));

            }
        }


    }


    /**
     * Picks the source in this order: thumbImg if non-null (even if empty), else content when
     * there is no local path, else the local path. Unlike showStatus, this passes the thumbImg
     * value to the loader as it is rather than decoding it with BitmapUtils.
     */
    private void loadThumbnail(Status currentStatus, StatusViewHolder holder, int size) {
        String path;
        if (currentStatus.getThumbImg() != null) {
            path = currentStatus.getThumbImg();
        } else if (currentStatus.getLocalPath() == null) {
            path = currentStatus.getContent();
        } else {
            path = currentStatus.getLocalPath();
        }

        Glide.with(context).load(path).diskCacheStrategy(DiskCacheStrategy.ALL)
                .transition(
                        DrawableTransitionOptions.withCrossFade()

                ).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {

                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                // Uses the same guard as loadImageStatus: views change only while the holder's
                // index is below the size captured before loading began.
                if (isValidIndex(holder.currentIndex, size)) {
                    holder.progressBar.setVisibility(View.GONE);
                    holder.storiesProgress.resumeAt(holder.currentIndex);
                    holder.image.setImageDrawable(resource);
                }
                return false;
            }
        }).into(holder.image);

    }

    @Override
    public int getItemCount() {
        // Counts the users collection, which is the same data the superclass holds.
        return users.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        // The cast holds because onCreateViewHolder only ever creates StatusViewHolder instances.
        final StatusViewHolder holder = ((StatusViewHolder) viewHolder);
        // Kept so the click lambda below can call onItemClick on this adapter.
        DiscoverStatusAdapter adapter = this;

        final User user = users.get(position);

        // Looked up fresh on every bind from RealmRepository by uid; every later step and the
        // progress listener work on this collection.
        OrderedRealmCollection<Status> statuses = ChatRepository.getInstance().getUserStatuses(user.getUid()).getMyStatuses();


        // Prefers the user name when it is non-empty, else the display name; nameText must be set
        // before loadUserPhoto, which reads it for the initials.
        if (user.getUserName() != null && user.getUserName().length() > 0) {
            holder.nameText.setText(user.getUserName());
        } else {
            holder.nameText.setText(user.getName());
        }


        // The count and the per-status durations come from the same collection, so segment i
        // always gets the duration of status i.
        holder.storiesProgress.setStoriesCount(statuses.size());
        holder.storiesProgress.setStoriesCountWithDurations(getStoryDurations(statuses));


        // Replaces any listener from a previous bind, so callbacks act on this user's statuses.
        // Each callback first stops the VideoView and detaches its listeners before the next
        // status is shown.
        holder.storiesProgress.setStoriesListener(new StoriesProgressView.StoriesListener() {
            // previous story
            @Override
            public void onPrev() {

                holder.videoView.stopPlayback();
                holder.videoView.setOnPreparedListener(null);
                holder.videoView.setOnErrorListener(null);
                // Moves back one only if the result stays in range, so at index 0 the call changes
                // nothing. Example: index 2 becomes 1 and status 1 is shown.
                int nextIndex = holder.currentIndex - 1;
                if (isValidIndex(nextIndex, statuses.size())) {
                    holder.currentIndex = nextIndex;
                    showStatus(statuses.get(holder.currentIndex), holder, statuses);
                }
            }

            // all stories finished
            @Override
            public void onComplete() {
                //start again from the first status
                holder.videoView.stopPlayback();
                holder.videoView.setOnPreparedListener(null);
                holder.videoView.setOnErrorListener(null);
                // Restarts at 0; this needs at least one status, since statuses.get(0) throws on
                // an empty collection.
                holder.currentIndex = 0;
                showStatus(statuses.get(holder.currentIndex), holder, statuses);
            }

            // next story
            @Override
            public void onNext() {
                holder.videoView.stopPlayback();
                holder.videoView.setOnPreparedListener(null);
                holder.videoView.setOnErrorListener(null);
                // Moves forward one only while in range; on the last status it does nothing, and
                // returning to index 0 is left to the callback above.
                int preIndex = holder.currentIndex + 1;
                if (isValidIndex(preIndex, statuses.size())) {
                    holder.currentIndex = preIndex;
                    showStatus(statuses.get(holder.currentIndex), holder, statuses);
                }
            }
        });

        // Rebuilds the holder's listeners with this bind's size, so their range checks match the
        // current user.
        setupMediaPlayer(holder, statuses, statuses.size());

        // With no statuses, nothing is shown and o is not called here.
        if (statuses.size() > 0) {
            // The first status is the one displayed on bind, and currentIndex is reset to match it.
            holder.currentIndex = 0;
            showStatus(statuses.get(0), holder, statuses);


            if (holder.currentIndex >= statuses.size()) {
                holder.currentIndex = 0;
            }
            holder.storiesProgress.startStories(holder.currentIndex);

        }


        // Calls o once per position while the cell is visible and j once when it leaves view;
        // startedItems stops either call from repeating on later binds of the same position.
        if (isVisibleOnScreen(holder.rootLayout)) {
            if (!startedItems.get(position, false)) {
                holder.storiesProgress.startStories(holder.currentIndex);
                startedItems.put(position, true);
            }
        } else {
            if (startedItems.get(position, false)) {
                holder.storiesProgress.pause();
                startedItems.put(position, false);
            }
        }


        // Captures the user bound now, so a click reports the user from this bind.
        holder.rootLayout.setOnClickListener(view -> {
            adapter.onItemClick(user, view);
        });

        // Example: a count of 3 shows "3 Moment".
        holder.momentCountText.setText(user.getMomentCount() + " Moment");
        // The value is truncated to int before comparing, so any distance from 999999 up to just
        // below 1000000 shows 0 Km; otherwise, for example, 3.14159 shows 3.14 Km.
        if ((int) user.getDistance() == 999999) {
            holder.distanceText.setText("0 Km");
        } else {
            holder.distanceText.setText(distanceFormat.format(user.getDistance()) + " Km");
        }
        // A presence of Online, in any case, is shown as it is. Any other non-empty value except
        // the text null must parse as a long, or Long.valueOf throws NumberFormatException. An
        // empty, null or "null" presence falls back to getLastSeen.
        if (user.getPresence() != null && user.getPresence().length() > 0 && !user.getPresence().equalsIgnoreCase("null")) {

            if (user.getPresence().equalsIgnoreCase("Online")) {
                holder.lastSeenText.setText(user.getPresence());
            } else {
                Long lastSeen = Long.valueOf(user.getPresence());

                String status = TimeFormatter.formatLastSeen(lastSeen);
                holder.lastSeenText.setText(status);
            }


        } else {

            Long lastSeen = user.getLastSeen();

            String status = TimeFormatter.formatLastSeen(lastSeen);
            holder.lastSeenText.setText(status);
        }
        // Runs last because it reads the nameText set above.
        loadUserPhoto(user, holder.userPhoto, holder);


    }

    /**
     * Holds one cell's views and its playback state; currentIndex and the media listeners live
     * here, so they persist when the holder is rebound to another user.
     */
    class StatusViewHolder extends RecyclerView.ViewHolder {

        private final AvatarView avatarView;
        StoriesProgressView storiesProgress;
        private ImageView image;
        private VideoView videoView;
        private ProgressBar progressBar;
        private TextView statusText;
        private View replyDimView;
        private ConstraintLayout rootLayout;
        private ImageView userPhoto;
        private TextView nameText;
        private TextView momentCountText;
        private TextView distanceText;
        private TextView lastSeenText;
        /**
         * Index into the bound user's statuses that every progress callback and load callback
         * reads to decide what to show.
         */
        private int currentIndex = 0;
        private final StatusManager statusManager = new StatusManager();

        /**
         * Set again by setupMediaPlayer on every bind.
         */
        MediaPlayer.OnPreparedListener preparedListener;
        MediaPlayer.OnErrorListener errorListener;
        float progressValue = 0f;

        boolean isPaused = false;


        /**
         * Looks up all child views once per inflated cell, so binds reuse these references instead
         * of searching the layout again.
         */
        public StatusViewHolder(View view) {

            super(view);
            storiesProgress = view.findViewById(R.id.stories);
            image = view.findViewById(R.id.image);
            videoView = view.findViewById(R.id.video_view);
            progressBar = view.findViewById(R.id.progress_bar);
            statusText = view.findViewById(R.id.tv_status);
            replyDimView = view.findViewById(R.id.reply_dim_view);
            rootLayout = view.findViewById(R.id.root_constraint);
            userPhoto = view.findViewById(R.id.user_photo);
            avatarView = view.findViewById(R.id.avatarView);
            nameText = view.findViewById(R.id.tvName);
            momentCountText = view.findViewById(R.id.tvMomentCount);
            distanceText = view.findViewById(R.id.tvDistance);
            lastSeenText = view.findViewById(R.id.tvLastSeen);
        }
    }
}
