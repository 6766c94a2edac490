/*
 * Shows a Realm-backed list of users in a RecyclerView, one row per user with name, distance,
 * presence text and either a photo or name initials. Each bind fills the row from the User and
 * registers a presence listener for the user's uid, replacing the row's earlier one. It also wires
 * row and photo taps to the hosting context, which must implement UserActionListener. Presence
 * updates arrive later through that listener and rewrite the row's last-seen text, hiding the
 * profession and last-seen views when both end up empty.
 */
package app.chat.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.devlomi.fireapp.model.realms.User;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.town.chat.R;

import app.util.DatabaseRefs;
import app.util.TimeFormatter;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import io.getstream.avatarview.AvatarView;
import io.realm.OrderedRealmCollection;
import io.realm.RealmRecyclerViewAdapter;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.List;

public class UserListAdapter extends
        RealmRecyclerViewAdapter<User, RecyclerView.ViewHolder> {
    /**
     * The same collection passed to the Realm base adapter; getItemCount and onBindViewHolder
     * index into it directly, so row positions follow its current order.
     */
    List<User> users;
    Context context;
    private final UserActionListener listener;
    /**
     * Holds only the listener made by the latest bind; each bind replaces it, so earlier rows'
     * listeners are kept through their row holders.
     */
    private ValueEventListener presenceListener;
    /**
     * Shared by all rows and written by whichever presence callback ran last, not tied to any one
     * row.
     */
    private String lastSeenText;
    /**
     * Static, so one formatter and its rounding mode, which is set again on each bind, are shared
     * by all adapter instances; the pattern always gives two decimals, e.g. 3.1 formats as 3.10.
     */
    private static final DecimalFormat distanceFormat = new DecimalFormat("0.00");

    /**
     * Implemented by the context given to the constructor; row taps call onUserClick and photo
     * taps call onUserPhotoClick, each with the User bound to that row.
     */
    public interface UserActionListener {
        void onUserPhotoClick(User user);

        void onUserClick(User user);
    }

    /**
     * Caches the row_user2 views once per inflated row so binding doesn't repeat findViewById;
     * photo and avatarView share a role and bindAvatar makes exactly one of them visible.
     */
    class UserViewHolder extends RecyclerView.ViewHolder {
        private final LinearLayout container;
        private final ImageView photo;
        private final TextView nameView;
        private final TextView professionView;
        private final TextView distanceView;
        private final TextView lastSeenView;
        private final AvatarView avatarView;
        private String boundUid;
        private ValueEventListener boundListener;

        public UserViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.container_layout);
            photo = itemView.findViewById(R.id.user_photo);
            nameView = itemView.findViewById(R.id.tv_name);
            professionView = itemView.findViewById(R.id.tv_profession);
            distanceView = itemView.findViewById(R.id.tvDistance);
            lastSeenView = itemView.findViewById(R.id.tvLastSeen);
            avatarView = itemView.findViewById(R.id.avatarView);
        }
    }

    public UserListAdapter(OrderedRealmCollection<User> data, boolean autoUpdate, Context context) {
        super(data, autoUpdate);
        users = data;
        this.context = context;
        // The cast requires the context to implement UserActionListener; any other non-null
        // context throws ClassCastException here, and a null context leaves listener null, which
        // the click helpers check for.
        listener = (UserActionListener) context;
    }

    private void onContainerClick(User user, View viewToBeClicked) {
        if (listener != null) {
            listener.onUserClick(user);
        }
    }

    private void onPhotoClick(User user, View viewToBeClicked) {
        if (listener != null) {
            listener.onUserPhotoClick(user);
        }
    }

    /**
     * Chooses between the image and the initials avatar. A photo that is non-null and differs from
     * both built-in default values is loaded with Glide, preferring a non-empty thumbnail;
     * otherwise the initials come from the first character of nameView's text. That means this
     * must run after the name has been set; an empty name text gives empty initials. Users
     * that are null or have no uid are left untouched.
     */
    private void bindAvatar(User user, ImageView imageView, UserViewHolder holder) {
        if (user == null)
            return;
        if (user.getUid() == null)
            return;
        // show the photo unless it is the default image, otherwise show initials
        if (user.getPhoto() != null &&
                !user.getPhoto().equals("https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/default_user_img.png?alt=media&token=YOUR_TOKEN") &&
                !user.getPhoto().trim().equals("iVBORw0KGgoAAAANSUhEUgAAAGQAAABkCAYAAABw4pVUAAAAAXNSR0IArs4c6QAAAARzQklUCAgICHwIZIgAABNHSURBVHic7Z17cFTXfce/33NX+9DqCQgE2MY4xBhJBtE4rlOXYOzEjknspG4kG+PUk0dD27QzmWkyk3+a2WmmnWmnjxmSmY6SmSj2DHVmNUDqOpCkiS3bcSB2bIh5GFDsIAMGxEMPtCvt405v/7hXCaUE3dXuleSMPjMaVuLuOefe3z3n/M7v/H6/A8wxxxxzzDHHHHPMMcccc0wvnOkG/C4kmd27d9dks9klhUKh2XGcOmttNYAEgATJmLU2ASBhjIlLEsmcpHEAYwDGAYyRnPh92HXdgUgkchLAaGdnpztjN3cNZo1AUqlUZMWKFdWRSKRJ0gKS8wA0G2NutNZeD2AeySSApP9vwlqbJFktKUlS8B58FkDG/zxKMispA2CQ5ElJb5E867rueWvtRUlnly5dmt2wYUNxpu79ciIz3YAJVqxYUR2NRpdZaz9sjFkvaQ3J6yQ55P99byQBACb+ftn/RwHUX+3ayz9LOmGM2WeM+ZmkH5w7d+44gOEw7qtUZrSHdHV1VTc0NKwF8AGSt0m6CUAjgAZJNSRjIbVxHMCopBEAF0keB/CatXaP67qvPfbYYyMh1BmIGRHItm3blkUikVZJqwHcSnIlgOUA5s1EewAMSeqXdJTk68aYA4VC4WBfX9/xVCplp7Mh0ykQdnV1Jerq6hY6jrPOWvtRkusBLMAsGTolWZLnAbxkrf0+yRfz+fypT33qU1l/jgqdaRPI1q1bYwsXLmwF8EVjzB2SbpBURW8CmC3KhXxtrSDpDMk9AL6RzWZf/fSnPz0+HQ0I/UF0dXVVJRKJ66LR6D3GmA3W2jtJNgGoDrvucpA0TvIcyb3W2l4AP6yrqzu5cePGXJj1hiaQdDrtOI6z0HXdNkm3AbgPwFoAdWHVGRKXAByStJvkL6y1BxzHeSesdUxYYzcB1Ofz+fcbYz4raR3JxpDqCptaAHeQbCP5IoAnIpHIjwFcBFDxeaXiPSSdTjv5fD4ZjUb/xlq7kWQLgBrMkom7DFx4C80jkn5C8p+bmpoylV5QOpUsLJ1ORwG8h2SnpE+QbAXQAMBUsp4ZwgCIA6gn2SApkc1mh9atWze8e/fuig1fFRNIKpUyDQ0Ny40xHwHwBX9tUVOp8i9jXNIQgDMATpDsB/BrAG+TPA3ggqSMMaYI7yFWVbj+GID5ANokDSWTyYG2traLvb29FRm+KjaMLFu2LGqMuUfS50kuQ+UfxATnSL4u6VVjzAFrbb8x5iwAOI6zoFgs3gCg1Vck2gHcGEIbogAWk/wzAIW6urrj8Fb/ZQulInNIOp1OSPoMgI9L+iOS1ZUq2ydL8gyA7ZL2kXzTGDNojBkuFovZwcHBHAAkEoloPB6vttbWwTNGLvetAX9K8jpUvsdmAbziuu5/S/r25s2bB8stsOyH9sQTT8yPx+Otkr5C8n0AFpZb5hVkABwG8Ky1dqe19ljQG0+n0/UAlltr/4TkPQDWoPJCuUDyQLFY/Kd4PP7aQw89NFBOYWXNIV1dXVU1NTV/AOBxkncDaCqnvCsQPM3mVyS3k/w3Y8zxTZs2ZYMW0NPTk2ttbR1oaGh41RgTI3kDPFNNJa0D1QDmGWNi1tpznZ2dJ3p6eqY8yZel/dTX1y8HsB7AA7jC7F0BigAGJX23UCikMcVNpVQqZaPRaMZ13aclPQFv/VCocFuTAD4CYEOxWHxvOQVNqYekUimzadOmRDwe/ySAT5K8eaplXYPzALYBeCYSiRzp7Oycsr7f09Oj++67bzQWi42RLMCzLFfyBTLwekq1MSb/4IMP7l+zZo07Fc1rSj1k8eLF8cbGxlUk74I3LleaMQBvA9juuu7Rzs7OfLkFbtmypeA4zlskvwvgTb+OStMCYENVVVXb2rVrk1MpYEoCaWxsXADgswDWkIxPpYxJOCNpXy6X218JzWWCzs7O4c7Ozv2+pna6UuVeRhxAizHmrzKZzNKpFFCyQHbs2DFfUpuk9QCap1JpAE4A+KXruqEY8Ege8usIgwUA7nIcZ/WOHTvml/rlkgUyPj6+Cp7ldjnCWYkDwClr7aEbb7wxFMcDa+0RSe+EUTa8ueQGSfcUCoVbSv1ySQJJp9NRY0w7PIFES60sKJIu5HK5/ueffz6U7dNoNPo2PKUhTDYAaPfte4EpSSC+SncrvN4RmsGQZCafzw+mUqlQtk0jkcgwvFV2aJBcJmm1tXZVOp0OrIGW9FCNMR8AsApe7whzt9EmEokiQthvAABjjAsgbOeFqDFmFYAPZjKZwHa9QAJJpVKmu7s7TvIDJMta+ARBUmTevHmhCf38+fNRSaHvz0h6rzFmXTKZrA3aSwIJZNmyZdF4PD5P0i0AFpXVygCQrB4eHm5MpVKhCCSZTNb5BtCwWSRpFYCmRCIRC/KFQAJJJpMLHce5F9PnN7UoEom8d/HixZVe/U+wAuGp7FdSR/KusbGxJUEuDiQQ13XnW2vXk2zA9Ljs3ACgvbGxMZRhRVIbgOvDKPsKCKDGdd07JQUaWQIJRFIjyXaEt+64kqUA1hSLxbpUKlUxoaTTaefJJ59MSmr165gOEiRvJRlokTipQFKpVMQY0yDpFknT5UvVDKDdcZz2m266qZLDZH0sFmsnuRbTN2TFANxsrZ0f5OWaVCArV65cCK97R3mlG3p4OJKaAXwuFout7e7uLtte5muJrQC+AG9IDGt+uhL6HppLV65cuXiyi4MMWYsAXE/SYBpdPknWAvgQyY/V1NS8f9euXTFJU6mfW7dujSUSiXZr7YPw9i2m06mbJI2kJQAmndgn70LGzMc0qLpXIQIvLOEhay2Gh4dP9PT0nPVdPAMtGCXx61//erS5uXkRvP3+R+CFO0w7JJuMMQsmu25SgfgT+qQFhcgCkh8ludha+82dO3fuBxBo33rnzp3zFi1a1Gqt/TyA20lWer8/MJLmS5p0Yg+iwdTD80OaKaLwunrCGGPz+fzBdDp9FMApAGcikcjg8PBwBgCSyWS14zgN+Xy+meTSfD5/M7xNo3X+SxWaQXQySDYGcaedVCAk6zFzgTQTxAA0S+og+UFJfQDeAPCrXC53OpFIDAKApIZisbjIcZz3SGoBcDOASSfSaaJBUsNkFwXpIQl4m/izAklN8Hyu3gfANcZY/NYISQBGkgNPi5ouTSoI1QgQghFEIFF4b+iswNf2wnARDZuYpEmfYxC1Nwpvr3iOMpAU84NYr0lQgcyaHvJuhWQUAZSKSQUiL7h7WgIef8+RLg+a/x1MKhDfsaxsv6g5UIDnjXlNgiwMi75QEpVoVYWYeNOKl/0Ang2siuTEfc2W6F4AKJCc9MUOsg4pSMpPn10xMIIXkDkIYAgAJNX5i695mF3CAMm8tXZSn+IgtqxR13VH4DmATRcCkANwGsDbkn5N8gTJIWttBl5ajKwxJue6biESiUy8eVV+D4lNJKUBUEOywVq7lORyeJbeJfB6/LQJTdIlkpcmu25SgVhrR4wxF/08JGHiAsj5D/9NAMclnSR5muQpSWcKhcIl13XHEolEtqOj41pGRnZ3d8eSyWQ1vKxBdX5s/FJJiwHc4Afz3AgvJjKO8BeRQ34o3jUJsjAclnShAg26GhMxIFlJwyTPAfgJgB8Vi8VXN2/ePISpaXjyMy9MZF84Bc/UAgDYtm1bI8nbjDHrSd4LzxmhwXd8cBBCz5E0RHJSP+Ugc8igpLC8/Fx4wZu9AH5QLBb35HK5SzU1NaN9fX05hKRu9/X1Dbe0tPy0WCzui8Vi3y4Wi7fB2yf5MLwIsDCMkBf9n2sSZMi6AOBshSf1rKSjAF4BsN9aezQSifzqyJEjJ6cj+45fxxiAMUkXe3p6ciTPWmv3Amj37WSt8GxPlbrxc5LOTXZRkEn9rOu6J0lalB8KlgNwAcABks9Kem5sbOzAdCV2uRr+fZ0CcKqrq+tn9fX1t0o6RvJD8Nxmm1Ceyi8AInmK5KQO3pMK5PDhw2dXrVr1NjzXy3InvhGSeyV9g+Tehx9+OIygmSmzZcuWAoDXuru7D9fW1u5xXfevAdyN8tdg1lr7zsjIyKQxKUG8Tlxr7ZCko5LKcVA+BmBHsVj8ajab3Xf48OFQs+qUQ39/f76qquqw4zj/IGk7gKNlFDcO4Jgx5sKWLVvKX6kDUFVV1UVr7Sv+FmRJeyN+UrAMgOdJph999NFDpXx/JvDnmEsAjqTT6e3WWpJshnfvJfmJ0UvCuQ/AOQRQUgI5yhUKhUEAe+AliixJ8/HNLv0AXgDw01K+OxuoqanZa4x5Fl76jlJ7tay1WUmvBJnQgYACqampGQDwPwigtl2FDIAfOI5zqBLBm9PNxo0bc8Vi8RiAZ+CbaEpkxBjzbD6fPxXk4kACGRsbyyUSibMA+uB1vcCQzAF4w1pbVoaDGeY8yYMoMXLXz0h3bHx8/Gw8Hg+kSQYSSGdnp/vAAw9kJf0cXkhxYCSBpHVd9127pxKPx2WttUH2My5H0psAXnJddyRo0oNSw9JegmeCcBFwLiEZlbSKZHMqlXrX5c1KpVJmfHy8iWSrMaYU9de11r5RLBZ7k8lk4MwRpYa0HZP0uqS3EDAkTFIdgM0A7m1pabmulPpmAy0tLYsjkcgGAJ/xPV6Ccpzk66Ojo2+UkhKk5FX3U089dRfJR+AlnAni/CB4wntB0tPGmG0Ahmf7BJ9Op51Lly5V19TUPALgIXh2rlL8m5+w1n5n06ZNvaXUW/IQ4jjOIUm7SJ5EsEmO8Fb4d5B81Fp7b6FQWLZ169ZZ6ziRSqVMJBKZX1tbe6ekhyWtQ3Ar8DiAM9baHzmOU/Kaq2SBdHR0nLfWHgTQK6mU9BRxAG0k/9FxnLubmppm0j31mqxfvz5aKBRaAfwdyfeVGI94XtKzJF/v6Ogo2UpeskBIynXdswC+A+AAgi+WCN8llOSfA/hsOp1uKTWwPkxSqZR56qmnlgwMDDwM4G99d9QaBB+m8pKOGmO+aYw5EdRL/3KmpPW89dZbY7lcbr8x5gUApXRLAyAqabXjOB+V1OG67m3pdLoJM7wHvnPnzoaWlpbVJB+S9EkAfwwv6XMpppKjkp4H8CqA0am0o6yHkE6nV1prHwXwRXqHrJRiDRY8U0yPpO8XCoWXs9ns8OnTp8en80SCdDrtjIyM1NfV1bVL2gjgEXjhboHv5TJ7XVehUOh+7LHHDk+1PWUFVGYymf7q6uoXJa3A1CKTagB8HMDaaDS6JxKJ/NfChQtfxdRMFCXz3HPPRY4fP76grq7uYUkfg7cpNR8ljhwkswB+COCFgYGBX5fTprKHiR07dizM5/PtAL7sR+qW7J0iadwY8w6Aw5L2A3jZWnvg6NGjb4fRW7q7u+OJRGKF3947ALyf5M1BwgWu0vZBkocB/Iu19uVNmzaVlWWoIuO2f1LOXwJ4UNLtLO9knBMAXpL0Islfuq47RHLEWjtaVVWV6ejoKJQ6WaZSKdPS0lLtum6d4zi18LxP/hDAB32VNuF71ZeEvAPI9pP8/vj4+H88/vjjZTuDVGwi9d+6v4A3n1yH8ncXc75a/ZoxZq+kfZFI5FAikbhYypERkvjMM88kMpnMLSRvhxfatl7SdSjfmeE4gG+R/PfOzs7Zk0gZ8N7Ctra2VdbaB6y1nwOwtJz0f/5EOQ7Pn2mQ5BCAS5KG4e3Lnyd5Sd4JbBnfw/I3D4RefvaF8AJWmwE0ToSVSVogaUq9wicn6QLJb0nauX379oPlpIa9nIqqmlu3bo0tWLBghTHmEyQ/DuAWeMc9VAw/CncEnqAyAMaMMWOSfpPOyQ+froUXaTXPD1yNoDL3OwrP4v20pO/V1dUdquQhLxXX/VOpVKSlpSVprf2yMWajpJvhrdJnU3jZVLDwzCJvAvhxNBr9+4GBgYzvGFExKv6Qent7bWtra6G2tvaI4zgnATT44cjv9iisrKS9AL4p6T8PHTp0/ktf+lLFk3SG8tb29vaqvb19rLa2digSiZwi+Y6kKnjCmTWmkiD4w+JBAGkAT7uuu+fYsWOnUqlUOBlTwyj0crq6uqoaGxuXWWvv953PboOXTWE2xZtcjRzJi5L2SeotFApPF4vF/rCd+qbNfrRr167YyMjIamPMVyTdgQB5P2aYcwD2kvzXTCbz8+nyrpy2LdX7778/n8lkjhSLxa9aa78G4Hu+E/dsOrXZwjuhZ7ekr5H8KoD9/f3907aZNmNHrxpj2owxq+H5z04cvTpTJ7kNwfMdO2qtPUjyddd1D/y+H736/+p+8sknq2Ox2O0k1wG4w1q73E/LVANvjqkKqY15eLudGXgeiscl/QLAC8aYn3d2do5ghiKPZzwOz5/0I67rNkpaZoy5G8Cd8HYXlyAcTfCU76zxsqQfW2uPZzKZiwAKvv/tjLkszbhAJujq6qqKRqPJZDK5BECz67pNJJtJXg9PAWgEUM3fHmgfk1QtL+1gwjc4jsOL+RiDt4LP+L9nSQ75trG3AZzx40EGXNc9NTo6OlrpBd5UmTUCuZJ0Ou1UVVXVFgqF6yUt8W1TSUkTQonDE0Q1gIRvx8oBGPP3JyYEMfF5yBhzulAo9Pf19V1KpVKhJPqfY4455phjjjnmmGOOOeZ4t/G/ljl/pvmJ4lgAAAAASUVORK5CYII=")) {
            holder.avatarView.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
            RequestBuilder<Drawable> t;
            // A non-empty thumbnail is loaded as is; only the full photo gets the n0 step with a
            // RoundedCorners built from 20.
            if (user.getThumbImg() != null && user.getThumbImg().length() > 0) {
                t = Glide.with(context).load(user.getThumbImg());
            } else {
                if (user.getPhoto() == null)
                    return;
                t = (RequestBuilder<Drawable>) Glide.with(context)
                        .load(user.getPhoto())
                        .transform(new RoundedCorners(20));
            }
            t.into(imageView);
        } else {
            holder.avatarView.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
            // Example: a displayed name of "abc" gives the initials "a".
            CharSequence shownName = holder.nameView.getText();
            holder.avatarView.setAvatarInitials(shownName.length() > 0 ? String.valueOf(shownName.charAt(0)) : "");
        }
    }


    @Override
    public int getItemCount() {
        return users.size();
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final User user = users.get(position);
        // Set on every bind on the shared static formatter; UP rounds away from zero, so 1.231
        // shows as 1.24 while 1.23 stays 1.23.
        distanceFormat.setRoundingMode(RoundingMode.UP);
        final UserViewHolder viewHolder = (UserViewHolder) holder;
        // set last seen and listen for changes of the user's presence value
        if (viewHolder.boundListener != null) {
            DatabaseRefs.presenceRef.child(viewHolder.boundUid).removeEventListener(viewHolder.boundListener);
        }

        presenceListener = new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                if (dataSnapshot.getValue() != null) {

                    // A string value is a status; only "Online" in any letter case changes the
                    // view, showing R.string.online and storing the normalised "Online". Other
                    // strings are stored but leave the view's text unchanged.
                    if (dataSnapshot.getValue() instanceof String) {
                        lastSeenText = dataSnapshot.getValue(String.class);
                        if (lastSeenText.equalsIgnoreCase("Online")) {
                            viewHolder.lastSeenView.setText(R.string.online);
                            lastSeenText = "Online";
                        }
                    } else {
                        // A non-string value is read as a Long timestamp and rendered through
                        // TimeFormatter.formatLastSeen.
                        long lastSeen = dataSnapshot.getValue(Long.class);
                        lastSeenText = TimeFormatter.formatLastSeen(lastSeen);
                        viewHolder.lastSeenView.setText("" + lastSeenText);
                    }

                    // Runs after either branch: when the profession text and the last-seen text
                    // are both empty the two views are hidden, otherwise they are made visible.
                    if (viewHolder.professionView.getText().length() <= 0 && viewHolder.lastSeenView.getText().length() <= 0) {
                        viewHolder.professionView.setVisibility(View.GONE);
                        viewHolder.lastSeenView.setVisibility(View.GONE);
                    } else {
                        viewHolder.professionView.setVisibility(View.VISIBLE);
                        viewHolder.lastSeenView.setVisibility(View.VISIBLE);
                    }

                } else {
                    // Reached when no presence value is stored for this uid.
                    viewHolder.lastSeenView.setText("Not Available");
                }

            }


        };


        // set our listener; the holder keeps it so that its next bind removes it
        DatabaseRefs.presenceRef.child(user.getUid()).addValueEventListener(presenceListener);
        viewHolder.boundUid = user.getUid();
        viewHolder.boundListener = presenceListener;


        // The username wins when non-empty; otherwise the plain name is shown, and bindAvatar
        // later takes its initial from whichever was set.
        if (user.getUserName() != null && user.getUserName().length() > 0) {
            viewHolder.nameView.setText(user.getUserName());
        } else
            viewHolder.nameView.setText(user.getName());

        // The int cast truncates, so any distance from 999999.0 up to just below 1000000.0 is
        // shown as "0 Km"; every other value goes through distanceFormat, e.g. 2.5 becomes "2.50
        // Km".
        if ((int) user.getDistance() == 999999) {
            viewHolder.distanceView.setText("0 Km");
        } else {
            viewHolder.distanceView.setText(distanceFormat.format(user.getDistance()) + " Km");
        }

        // Handlers are reassigned on each bind so a recycled row reports the user it currently
        // shows, not the one it was first bound to.
        viewHolder.container.setOnClickListener(view -> onContainerClick(user, view));
        viewHolder.photo.setOnClickListener(view -> onPhotoClick(user, view));

        // Called last because the initials path reads nameView, which was filled above.
        bindAvatar(user, viewHolder.photo, viewHolder);
    }

    /**
     * Every row uses row_user2 whatever the viewType; onBindViewHolder relies on this when it
     * casts holders back to UserViewHolder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_user2, parent, false);
        return new UserViewHolder(view);
    }


}
