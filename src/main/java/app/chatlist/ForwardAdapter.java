/*
 * Lists users from a Realm collection so that forward targets can be picked. A tap toggles the
 * user in a selection list shared with the caller. Each toggle also updates the host
 * ForwardActivity, which must be the context, through updateSelectionCount, showSelectionViews and
 * hideSelectionViews, and reports the change to an optional listener. When an exclusion list is
 * given, excluded users can't be toggled, and neither can users whose app version fails
 * AppUidProvider.isSupportedVersion. Each of these rows gets an explanatory status line. Blocked
 * users are never toggled, and a tap on one shows a snackbar.
 */
package app.chatlist;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.support.AppUidProvider;
import io.reactivex.disposables.CompositeDisposable;

import com.bumptech.glide.Glide;
import com.devlomi.fireapp.activities.ForwardActivity;
import com.devlomi.fireapp.model.realms.User;
import com.devlomi.hidely.hidelyviews.HidelyImageView;
import com.google.android.material.snackbar.Snackbar;
import com.town.chat.R;

import io.realm.OrderedRealmCollection;
import io.realm.RealmRecyclerViewAdapter;

import java.util.List;

public class ForwardAdapter extends RealmRecyclerViewAdapter<User, RecyclerView.ViewHolder> {
    private Context context;
    private List<User> users;

    /**
     * Shared with the caller. It is changed here through addSelected and removeSelected, and
     * getSelectedUsers returns this same list.
     */
    List<User> selectedUsers;

    /**
     * Null when the second constructor is used. hasExcludedList records whether it was given.
     */
    List<User> excludedUsers;
    ForwardSelectionListener listener;
    ForwardActivity activity;

    private boolean hasExcludedList = false;
    private boolean isBroadcast = false;
    private CompositeDisposable selectionHelper = new CompositeDisposable();

    public ForwardAdapter(OrderedRealmCollection<User> data, List<User> selectedUsers, List<User> excludedUsers, boolean isBroadcast, boolean autoUpdate, Context context, ForwardSelectionListener listener) {
        super(data, autoUpdate);
        this.users = data;
        this.context = context;
        this.listener = listener;
        this.selectedUsers = selectedUsers;
        this.excludedUsers = excludedUsers;
        this.isBroadcast = isBroadcast;

        this.hasExcludedList = excludedUsers != null;

        // Throws ClassCastException unless the context is a ForwardActivity, which every selection
        // update depends on.
        activity = (ForwardActivity) context;
    }


    /**
     * With no exclusion list, hasExcludedList and isBroadcast stay false. Every user who isn't
     * blocked can then be toggled, and all statuses are shown normally.
     */
    public ForwardAdapter(OrderedRealmCollection<User> data, List<User> selectedUsers, boolean autoUpdate, Context context, ForwardSelectionListener listener) {
        super(data, autoUpdate);
        this.users = data;
        this.context = context;
        this.selectedUsers = selectedUsers;
        this.listener = listener;

        activity = (ForwardActivity) context;
    }


    /**
     * The user is added before updateSelectionCount runs, so the activity sees the new size. The
     * listener is told last.
     */
    private void addSelected(User user) {
        selectedUsers.add(user);

        activity.updateSelectionCount();

        if (listener != null) listener.onSelectionChanged(user, true);
    }

    private void removeSelected(User user) {
        selectedUsers.remove(user);

        activity.updateSelectionCount();

        if (listener != null) listener.onSelectionChanged(user, false);
    }

    /**
     * With an exclusion list, toggling is refused for excluded users and for any user whose app
     * version is not supported. Without one, every call toggles.
     */
    private void toggleSelection(User user, ForwardViewHolder holder) {
        //if we want to exclude some items and user is a member (for group forward) or his app version dont support the Forward action
        if ((hasExcludedList && excludedUsers.contains(user)) || (hasExcludedList && !AppUidProvider.isSupportedVersion(user.getAppVer()))) {
            return;
        }

        if (selectedUsers.contains(user)) {
            removeSelected(user);
            // Once the last selected user is removed, the activity hides its selection views. For
            // example, going from one selected user to none hides them.
            if (selectedUsers.isEmpty()) activity.hideSelectionViews();
            holder.selectedIcon.hide();

        } else {
            // The selection views are shown before the user is added, so they are visible when the
            // count updates.
            activity.showSelectionViews();
            holder.selectedIcon.show();
            addSelected(user);
        }

    }


    /**
     * Returns early for a null user or a null uid. Otherwise a broadcast user gets a fixed icon, a
     * user with a thumbnail gets it through Glide, and any other user has the load cleared and the
     * drawable set to null, so a recycled row shows no old picture.
     */
    private void loadUserImage(User user, ImageView imageView) {
        if (user == null) return;
        if (user.getUid() == null) return;

        if (user.isBroadcastBool()) imageView.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_broadcast_with_bg));
        else {
            if(user.getThumbImg()!=null)
            Glide.with(context).load(user.getThumbImg()).into(imageView);
            else {
                Glide.with(context).clear(imageView);
                imageView.setImageDrawable(null);
            }
        }

    }

    /**
     * Shows the status, or empty text when it is null. It also resets the typeface to normal and
     * the color to the description color, which undoes the bold italic that excluded or
     * old-version rows set if this holder is recycled.
     */
    private void setStatusText(ForwardViewHolder forwardHolder, final User user) {
        forwardHolder.statusView.setText(user.getStatus() != null ? user.getStatus() : "");
        forwardHolder.statusView.setTypeface(Typeface.create(forwardHolder.statusView.getTypeface(), Typeface.NORMAL), Typeface.NORMAL);
        forwardHolder.statusView.setTextColor(context.getResources().getColor(R.color.colorTextDesc));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final ForwardViewHolder forwardHolder = (ForwardViewHolder) holder;

        final User user = users.get(position);

        String userName = user.getProperUserName();

        //set the user name to nameView
        forwardHolder.nameView.setText(userName);


        // When an exclusion list is given, a member shows the "already added" text, worded for a
        // broadcast or a group according to isBroadcast. A non-member that is a group, or has a
        // supported app version, shows its normal status. Anyone else shows the old-version text.
        // The last two message styles both use bold italic and the secondary text color.
        if (excludedUsers != null) {
            //if user is a member set the text to (user already added to group)
            //else if user has an old app version set the text to ("this user has old version" )
            if (excludedUsers.contains(user)) {
                forwardHolder.statusView.setText(isBroadcast ? R.string.user_already_added_to_broadcast : R.string.user_already_added_to_group);
                forwardHolder.statusView.setTypeface(forwardHolder.statusView.getTypeface(), Typeface.BOLD_ITALIC);
                forwardHolder.statusView.setTextColor(context.getResources().getColor(R.color.colorsecondary_text));
            } else {
                if (user.isGroupBool() || AppUidProvider.isSupportedVersion(user.getAppVer()))
                    setStatusText(forwardHolder, user);
                else {
                    //set the text to (this user has old version)
                    forwardHolder.statusView.setText(R.string.this_user_has_old_version);
                    forwardHolder.statusView.setTypeface(forwardHolder.statusView.getTypeface(), Typeface.BOLD_ITALIC);
                    forwardHolder.statusView.setTextColor(context.getResources().getColor(R.color.colorsecondary_text));

                }

            }
        } else
            //if no excluded list
            setStatusText(forwardHolder, user);


        //when item is clicked
        forwardHolder.containerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //show a snackbar saying that the user can't be selected because it's blocked
                //else select or un select the item
                if (user.isBlocked()) {
                    Snackbar.make(activity.findViewById(android.R.id.content), R.string.user_is_blocked, Snackbar.LENGTH_SHORT).show();
                } else {
                    toggleSelection(user, forwardHolder);
                }
            }
        });

        //if the selected users list contains this item
        //show the check icon
        if (selectedUsers.contains(user)) forwardHolder.selectedIcon.setVisibility(View.VISIBLE);
            //else hide it
        else forwardHolder.selectedIcon.setVisibility(View.INVISIBLE);

        loadUserImage(user, forwardHolder.photoView);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_forward, parent, false);
        return new ForwardViewHolder(view);
    }


    /**
     * Returns the shared list itself, not a copy, so changes made to it by the caller affect this
     * adapter.
     */
    public List<User> getSelectedUsers() {
        return selectedUsers;
    }

    /**
     * Clears the CompositeDisposable, which disposes anything added to it, and leaves it usable.
     */
    public void reset() {
        selectionHelper.clear();
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    class ForwardViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout containerLayout;
        private ImageView photoView;
        TextView nameView;
        TextView statusView;
        HidelyImageView selectedIcon;

        public ForwardViewHolder(View itemView) {
            super(itemView);
            containerLayout = itemView.findViewById(R.id.container_layout);
            photoView = itemView.findViewById(R.id.user_photo);
            nameView = itemView.findViewById(R.id.tv_name);
            statusView = itemView.findViewById(R.id.tv_status);
            selectedIcon = itemView.findViewById(R.id.img_selected);
        }
    }


    public interface ForwardSelectionListener {
        void onSelectionChanged(User user, boolean isSelected);
    }

}
