/*
 * Renders a list of User objects as rows, each with the user's display name, an image area and a
 * delete area. The adapter reads the list only by position and never changes it. Clicking a row's
 * delete area hands that row's User to OnUserSelectedListener, so removing the user and notifying
 * the adapter is left to the listener's owner. For the image, a holder shows either a photo loaded
 * with Glide into a CircleImageView or an AvatarView with the first letter of the displayed name.
 * It toggles the visibility of the two, so only one is visible after a full bind.
 */
package app.chat.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.devlomi.fireapp.model.realms.User;
import com.town.chat.R;

import de.hdodenhof.circleimageview.CircleImageView;

import io.getstream.avatarview.AvatarView;

import java.util.List;

public class SelectedUsersAdapter extends RecyclerView.Adapter<SelectedUsersAdapter.SelectedUserViewHolder> {

    /**
     * Used only for the Glide requests in bindImage; row inflation takes the parent's context
     * instead.
     */
    private Context context;
    /**
     * Kept by reference, so later changes to the caller's list are seen here, but RecyclerView
     * only redraws once the owner calls one of its notify methods.
     */
    private List<User> users;
    /**
     * May be null; the delete click checks for that before calling it.
     */
    OnUserSelectedListener listener;

    public SelectedUsersAdapter(List<User> users, Context context, OnUserSelectedListener listener) {
        this.users = users;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, and RecyclerView only reuses a holder for an item
        // of the same type. In practice a holder is therefore only recycled back into the same
        // position.
        return position;
    }

    @Override
    public void onBindViewHolder(final SelectedUserViewHolder holder, final int position) {
        // The position is always within range because getItemCount reports users.size().
        final User user = users.get(position);

        holder.bind(user);

    }


    @Override
    public SelectedUserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without attaching, because RecyclerView adds the row itself. viewType is
        // ignored, so every row uses the same layout despite the per-position types.
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_new_group_selected_user, parent, false);
        return new SelectedUserViewHolder(view);
    }

    /**
     * Fired when a row's delete area is clicked, with the User that row was bound to.
     */
    public interface OnUserSelectedListener {
        void onUserSelected(User user);
    }

    /**
     * An inner, non-static class, so bind and bindImage can reach the adapter's context and
     * listener fields directly.
     */
    class SelectedUserViewHolder extends RecyclerView.ViewHolder {

        private CircleImageView userImage;
        private TextView nameView;
        private FrameLayout deleteLayout;
        private final AvatarView avatarView;

        public SelectedUserViewHolder(View itemView) {
            super(itemView);

            userImage = (CircleImageView) itemView.findViewById(R.id.user_img_selected_user_group);
            nameView = (TextView) itemView.findViewById(R.id.tv_selected_user_group);
            deleteLayout = (FrameLayout) itemView.findViewById(R.id.delete_selected_user_group_layout);
            avatarView = itemView.findViewById(R.id.avatarView);

        }

        /**
         * Chooses between the photo and the initials. A non-null photo that equals neither of the
         * two fixed strings is loaded, preferring the thumbnail. Otherwise the first letter of the
         * displayed name is shown.
         */
        private void bindImage(User user, CircleImageView userImage) {

            // On a null user or a null uid nothing is changed, so both image views keep whatever
            // visibility the layout or an earlier bind left them with.
            if (user == null)
                return;

            if (user.getUid() == null)
                return;

            // Both comparisons are exact: a photo that differs from either fixed string by any
            // character, other than surrounding whitespace for the second, still counts as a real
            // photo.
            if (user.getPhoto() != null && !user.getPhoto().equals("https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/default_user_img.png?alt=media&token=YOUR_STORAGE_TOKEN") &&
                    !user.getPhoto().trim().equals("iVBORw0KGgoAAAANSUhEUgAAAGQAAABkCAYAAABw4pVUAAAAAXNSR0IArs4c6QAAAARzQklUCAgICHwIZIgAABNHSURBVHic7Z17cFTXfce/33NX+9DqCQgE2MY4xBhJBtE4rlOXYOzEjknspG4kG+PUk0dD27QzmWkyk3+a2WmmnWmnjxmSmY6SmSj2DHVmNUDqOpCkiS3bcSB2bIh5GFDsIAMGxEMPtCvt605v9YZGPJ5dhdX//P4mZn7t17z++8fr/zvee8ZIn/M8cccc8wxxxxzzDHHHHPMMcccc0wvnOkG/C4kmd27d9dks9klhUKh2XGcOmttNYAEgATJmLU2ASBhjIlLEsmcpHEAYwDGAYyRnPh92HXdgUgkchLAaGdnpztjN3cNZo1AUqlUZMWKFdWRSKRJ0gKS8wA0G2NutNZeD2AeySSApP9vwlqbJFktKUlS8B58FkDG/zxKMispA2CQ5ElJb5E867rueWvtRUlnly5dmt2wYUNxpu79ciIz3YAJVqxYUR2NRpdZaz9sjFkvaQ3J6yQ55P99byQBACb+ftn/RwHUX+3ayz9LOmGM2WeM+ZmkH5w7d+44gOEw7qtUZrSHdHV1VTc0NKwF8AGSt0m6CUAjgAZJNSRjIbVxHMCopBEAF0keB/CatXaP67qvPfbYYyMh1BmIGRHItm3blkUikVZJqwHcSnIlgOUA5s1EewAMSeqXdJTk68aYA4VC4WBfX9/xVCplp7Mh0ykQdnV1Jerq6hY6jrPOWvtRkusBLMAsGTolWZLnAbxkrf0+yRfz+fypT33qU1l/jgqdaRPI1q1bYwsXLmwF8EVjzB2SbpBURW8CmC3KhXxtrSDpDMk9AL6RzWZf/fSnPz0+HQ0I/UF0dXVVJRKJ66LR6D3GmA3W2jtJNgGoDrvucpA0TvIcyb3W2l4AP6yrqzu5cePGXJj1hiaQdDrtOI6z0HXdNkm3AbgPwFoAdWHVGRKXAByStJvkL6y1BxzHeSesdUxYYzcB1Ofz+fcbYz4raR3JxpDqCptaAHeQbCP5IoAnIpHIjwFcBFDxeaXiPSSdTjv5fD4ZjUb/xlq7kWQLgBrMkom7DFx4C80jkn5C8p+bmpoylV5QOpUsLJ1ORwG8h2SnpE+QbAXQAMBUsp4ZwgCIA6gn2SApkc1mh9atWze8e/fuig1fFRNIKpUyDQ0Ny40xHwHwBX9tUVOp8i9jXNIQgDMATpDsB/BrAG+TPA3ggqSMMaYI7yFWVbj+GID5ANokDSWTyYG2traLvb29FRm+KjaMLFu2LGqMuUfS50kuQ+UfxATnSL4u6VVjzAFrbb8x5iwAOI6zoFgs3gCg1Vck2gHcGEIbogAWk/wzAIW6urrj8Fb/ZQulInNIOp1OSPoMgI9L+iOS1ZUq2ydL8gyA7ZL2kXzTGDNojBkuFovZwcHBHAAkEoloPB6vttbWwTNGLvetAX9K8jpUvsdmAbziuu5/S/r25s2bB8stsOyH9sQTT8yPx+Otkr5C8n0AFpZb5hVkABwG8Ky1dqe19ljQG0+n0/UAlltr/4TkPQDWoPJCuUDyQLFY/Kd4PP7aQw89NFBOYWXNIV1dXVU1NTV/AOBxkncDaCqnvCsQPM3mVyS3k/w3Y8zxTZs2ZYMW0NPTk2ttbR1oaGh41RgTI3kDPFNNJa0D1QDmGWNi1tpznZ2dJ3p6eqY8yZel/dTX1y8HsB7AA7jC7F0BigAGJX23UCikMcVNpVQqZaPRaMZ13aclPQFv/VCocFuTAD4CYEOxWHxvOQVNqYekUimzadOmRDwe/ySAT5K8eaplXYPzALYBeCYSiRzp7Oycsr7f09Oj++67bzQWi42RLMCzLFfyBTLwekq1MSb/4IMP7l+zZo07Fc1rSj1k8eLF8cbGxlUk74I3LleaMQBvA9juuu7Rzs7OfLkFbtmypeA4zlskvwvgTb+OStMCYENVVVXb2rVrk1MpYEoCaWxsXADgswDWkIxPpYxJOCNpXy6X218JzWWCzs7O4c7Ozv2+pna6UuVeRhxAizHmrzKZzNKpFFCyQHbs2DFfUpuk9QCap1JpAE4A+KXruqEY8Ege8usIgwUA7nIcZ/WOHTvml/rlkgUyPj6+Cp7ldjnCWYkDwClr7aEbb7wxFMcDa+0RSe+EUTa8ueQGSfcUCoVbSv1ySQJJp9NRY0w7PIFES60sKJIu5HK5/ueffz6U7dNoNPo2PKUhTDYAaPfte4EpSSC+SncrvN4RmsGQZCafzw+mUqlQtk0jkcgwvFV2aJBcJmm1tXZVOp0OrIGW9FCNMR8AsApe7whzt9EmEokiQthvAABjjAsgbOeFqDFmFYAPZjKZwHa9QAJJpVKmu7s7TvIDJMta+ARBUmTevHmhCf38+fNRSaHvz0h6rzFmXTKZrA3aSwIJZNmyZdF4PD5P0i0AFpXVygCQrB4eHm5MpVKhCCSZTNb5BtCwWSRpFYCmRCIRC/KFQAJJJpMLHce5F9PnN7UoEom8d/HixZVe/U+wAuGp7FdSR/KusbGxJUEuDiQQ13XnW2vXk2zA9Ljs3ACgvbGxMZRhRVIbgOvDKPsKCKDGdd07JQUaWQIJRFIjyXaEt+64kqUA1hSLxbpUKlUxoaTTaefJJ59MSmr165gOEiRvJRlokTipQFKpVMQY0yDpFknT5UvVDKDdcZz2m266qZLDZH0sFmsnuRbTN2TFANxsrZ0f5OWaVCArV65cCK97R3mlG3p4OJKaAXwuFout7e7uLtte5muJrQC+AG9IDGt+uhL6HppLV65cuXiyi4MMWYsAXE/SYBpdPknWAvgQyY/V1NS8f9euXTFJU6mfW7dujSUSiXZr7YPw9i2m06mbJI2kJQAmndgn70LGzMc0qLpXIQIvLOEhay2Gh4dP9PT0nPVdPAMtGCXx61//erS5uXkRvP3+R+CFO0w7JJuMMQsmu25SgfgT+qQFhcgCkh8ludha+82dO3fuBxBo33rnzp3zFi1a1Gqt/TyA20lWer8/MJLmS5p0Yg+iwdTD80OaKaLwunrCGGPz+fzBdDp9FMApAGcikcjg8PBwBgCSyWS14zgN+Xy+meTSfD5/M7xNo3X+SxWaQXQySDYGcaedVCAk6zFzgTQTxAA0S+og+UFJfQDeAPCrXC53OpFIDAKApIZisbjIcZz3SGoBcDOASSfSaaJBUsNkFwXpIQl4m/izAklN8Hyu3gfANcZY/NYISQBGkgNPi5ouTSoI1QgQghFEIFF4b+iswNf2wnARDZuYpEmfYxC1Nwpvr3iOMpAU84NYr0lQgcyaHvJuhWQUAZSKSQUiL7h7WgIef8+RLg+a/x1MKhDfsaxsv6g5UIDnjXlNgiwMi75QEpVoVYWYeNOKl/0Ang2siuTEfc2W6F4AKJCc9MUOsg4pSMpPn10xMIIXkDkIYAgAJNX5i695mF3CAMm8tXZSn+IgtqxR13VH4DmATRcCkANwGsDbkn5N8gTJIWttBl5ajKwxJue6biESiUy8eVV+D4lNJKUBUEOywVq7lORyeJbeJfB6/LQJTdIlkpcmu25SgVhrR4wxF/08JGHiAsj5D/9NAMclnSR5muQpSWcKhcIl13XHEolEtqOj41pGRnZ3d8eSyWQ1vKxBdX5s/FJJiwHc4Afz3AgvJjKO8BeRQ34o3jUJsjAclnShAg26GhMxIFlJwyTPAfgJgB8Vi8VXN2/ePISpaXjyMy9MZF84Bc/UAgDYtm1bI8nbjDHrSd4LzxmhwXd8cBBCz5E0RHJSP+Ugc8igpLC8/Fx4wZu9AH5QLBb35HK5SzU1NaN9fX05hKRu9/X1Dbe0tPy0WCzui8Vi3y4Wi7fB2yf5MLwIsDCMkBf9n2sSZMi6AOBshSf1rKSjAF4BsN9aezQSifzqyJEjJ6cj+45fxxiAMUkXe3p6ciTPWmv3Amj37WSt8GxPlbrxc5LOTXZRkEn9rOu6J0lalB8KlgNwAcABks9Kem5sbOzAdCV2uRr+fZ0CcKqrq+tn9fX1t0o6RvJD8Nxmm1Ceyi8AInmK5KQO3pMK5PDhw2dXrVr1NjzXy3InvhGSeyV9g+Tehx9+OIygmSmzZcuWAoDXuru7D9fW1u5xXfevAdyN8tdg1lr7zsjIyKQxKUG8Tlxr7ZCko5LKcVA+BmBHsVj8ajab3Xf48OFQs+qUQ39/f76qquqw4zj/IGk7gKNlFDcO4Jgx5sKWLVvKX6kDUFVV1UVr7Sv+FmRJeyN+UrAMgOdJph999NFDpXx/JvDnmEsAjqTT6e3WWpJshnfvJfmJ0UvCuQ/AOQRQUgI5yhUKhUEAe+AliixJ8/HNLv0AXgDw01K+OxuoqanZa4x5Fl76jlJ7tay1WUmvBJnQgYACqampGQDwPwigtl2FDIAfOI5zqBLBm9PNxo0bc8Vi8RiAZ+CbaEpkxBjzbD6fPxXk4kACGRsbyyUSibMA+uB1vcCQzAF4w1pbVoaDGeY8yYMoMXLXz0h3bHx8/Gw8Hg+kSQYSSGdnp/vAAw9kJf0cXkhxYCSBpHVd9127pxKPx2WttUH2My5H0psAXnJddyRo0oNSw9JegmeCcBFwLiEZlbSKZHMqlXrX5c1KpVJmfHy8iWSrMaYU9de11r5RLBZ7k8lk4MwRpYa0HZP0uqS3EDAkTFIdgM0A7m1pabmulPpmAy0tLYsjkcgGAJ/xPV6Ccpzk66Ojo2+UkhKk5FX3U089dRfJR+AlnAni/CB4wntB0tPGmG0Ahmf7BJ9Op51Lly5V19TUPALgIXh2rlL8m5+w1n5n06ZNvaXUW/IQ4jjOIUm7SJ5EsEmO8Fb4d5B81Fp7b6FQWLZ169ZZ6ziRSqVMJBKZX1tbe6ekhyWtQ3Ar8DiAM9baHzmOU/Kaq2SBdHR0nLfWHgTQK6mU9BRxAG0k/9FxnLubmppm0j31mqxfvz5aKBRaAfwdyfeVGI94XtKzJF/v6Ogo2UpeskBIynXdswC+A+AAgi+WCN8llOSfA/hsOp1uKTWwPkxSqZR56qmnlgwMDDwM4G99d9QaBB+m8pKOGmO+aYw5EdRL/3KmpPW89dZbY7lcbr8x5gUApXRLAyAqabXjOB+V1OG67m3pdLoJM7wHvnPnzoaWlpbVJB+S9EkAfwwv6XMpppKjkp4H8CqA0am0o6yHkE6nV1prHwXwRXqHrJRiDRY8U0yPpO8XCoWXs9ns8OnTp8en80SCdDrtjIyM1NfV1bVL2gjgEXjhboHv5TJ7XVehUOh+7LHHDk+1PWUFVGYymf7q6uoXJa3A1CKTagB8HMDaaDS6JxKJ/NfChQtfxdRMFCXz3HPPRY4fP76grq7uYUkfg7cpNR8ljhwkswB+COCFgYGBX5fTprKHiR07dizM5/PtAL7sR+qW7J0iadwY8w6Aw5L2A3jZWnvg6NGjb4fRW7q7u+OJRGKF3947ALyf5M1BwgWu0vZBkocB/Iu19uVNmzaVlWWoIuO2f1LOXwJ4UNLtLO9knBMAXpL0Islfuq47RHLEWjtaVVWV6ejoKJQ6WaZSKdPS0lLtum6d4zi18LxP/hDAB31VNuF71ZeEvAPI9pP8/vj4+H88/vjjZTuDVGwi9d+6v4A3n1yH8ncXc75a/ZoxZq+kfZFI5FAikbhYypERkvjMM88kMpnMLSRvhxfatl7SdSjfmeE4gG+R/PfOzs7Zk0gZ8N7Ctra2VdbaB6y1nwOwtJz0f/5EOQ7Pn2mQ5BCAS5KG4e3Ln8d5Sd4JbBnfw/I3D4RefvaF8AJWmwE0ToSVSVogaUq9wicn6QLJb0nauX379oPlpIa9nIqqmlu3bo0tWLBghTHmEyQ/DuAWeMc9VAw/CncEnqAyAMaMMWOSfpPOyQ+froUXaTXPD1yNoDL3OwrP4v20pO/V1dUdquQhLxXX/VOpVKSlpSVprf2yMWajpJvhrdJnU3jZVLDwzCJvAvhxNBr9+4GBgYzvGFExKv6Qent7bWtra6G2tvaI4zgnATT44cjv9iisrKS9AL4p6T8PHTp0/ktf+lLFk3SG8tb29vaqvb19rLa2digSiZwi+Y6kKnjCmTWmkiD4w+JBAGkAT7uuu+fYsWOnUqlUOBlTwyj0crq6uqoaGxuXWWvv953PboOXTWE2xZtcjRzJi5L2SeotFApPF4vF/rCd+qbNfrRr167YyMjIamPMVyTdgQB5P2aYcwD2kvzXTCbz8+nyrpy2LdX7778/n8lkjhSLxa9aa78G4Hu+E/dsOrXZwjuhZ7ekr5H8KoD9/f3907aZNmNHrxpj2owxq+H5z04cvTpTJ7kNwfMdO2qtPUjyddd1D/y+H736/+p+8sknq2Ox2O0k1wG4w1q73E/LVANvjqkKqY15eLudGXgeiscl/QLAC8aYn3d2do5ghiKPZzwOz5/0I67rNkpaZoy5G8Cd8HYXlyAcTfCU76zxsqQfW2uPZzKZiwAKvv/tjLkszbhAJujq6qqKRqPJZDK5BECz67pNJJtJXg9PAWgEUM3fHmgfk1QtL+1gwjc4jsOL+RiDt4LP+L9nSQ75trG3AZzx40EGXNc9NTo6OlrpBd5UmTUCuZJ0Ou1UVVXVFgqF6yUt8W1TSUkTQonDE0Q1gIRvx8oBGPP3JyYEMfF5yBhzulAo9Pf19V1KpVKhJPqfY4455phjjjnmmGOOOeZ4t/G/ljl/pvmJ4lgAAAAASUVORK5CYII=")) {
                avatarView.setVisibility(View.GONE);
                userImage.setVisibility(View.VISIBLE);
                // A non-empty thumbnail is loaded in preference to the full photo. An empty or
                // null thumbnail falls through to the photo value.
                if (user.getThumbImg() != null && user.getThumbImg().length() > 0) {
                    Glide.with(context).load(user.getThumbImg()).into(userImage);

                } else {
                    if (user.getPhoto() == null)
                        return;
                    Glide.with(context).load(user.getPhoto()).into(userImage);
                }
            }else {
                avatarView.setVisibility(View.VISIBLE);
                userImage.setVisibility(View.GONE);
                // Reads the name back from nameView, which bind has already filled, rather than
                // from the User. For example, a shown name "Omar" gives the initial "O".
                CharSequence shownName = nameView.getText();
                String userNameInitial = shownName.length() > 0 ? String.valueOf(shownName.charAt(0)) : "";
                avatarView.setAvatarInitials(userNameInitial);
            }

        }

        /**
         * The name must be set before bindImage runs, because the initials branch reads nameView's
         * text.
         */
        public void bind(final User user) {
            nameView.setText(user.getProperUserName());

            //binding the image of the user
            bindImage(user, userImage);

            // A new click listener is attached on every bind, so a click always reports the User
            // from the latest bind of this holder.
            deleteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onUserSelected(user);
                    }
                }
            });

        }
    }

}
