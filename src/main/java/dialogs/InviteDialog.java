/*
 * Shows the group behind an invite link (photo, name, member count) with a join button. The host
 * activity, as the Listener, hears the join tap and the dialog's closing.
 */
package dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.devlomi.fireapp.model.realms.User;
import com.town.chat.R;

public class InviteDialog extends DialogFragment {

    public interface Listener {
        void onJoinClick();

        void onDismiss();
    }

    private Listener listener;
    private ImageView photo;
    private TextView name;
    private TextView members;
    private ProgressBar progress;
    private Button join;
    /** Kept when bindGroup comes before the views exist, and shown once they do. */
    private User group;
    private int memberCount;
    private boolean joining;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof Listener) listener = (Listener) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);
        photo = new ImageView(context);
        name = new TextView(context);
        members = new TextView(context);
        progress = new ProgressBar(context);
        join = new Button(context);
        join.setText(R.string.join_group);
        join.setOnClickListener(v -> {
            if (listener != null) listener.onJoinClick();
        });
        root.addView(photo, new LinearLayout.LayoutParams(padding * 5, padding * 5));
        root.addView(name);
        root.addView(members);
        root.addView(progress);
        root.addView(join);
        showGroup();
        return root;
    }

    public void bindGroup(User group, int memberCount) {
        this.group = group;
        this.memberCount = memberCount;
        showGroup();
    }

    public void showProgress() {
        joining = true;
        showGroup();
    }

    private void showGroup() {
        if (name == null) return;
        boolean loaded = group != null;
        progress.setVisibility(!loaded || joining ? View.VISIBLE : View.GONE);
        join.setEnabled(loaded && !joining);
        if (!loaded) return;
        name.setText(group.getUserName());
        members.setText(getString(R.string.group_members_count, memberCount));
        Glide.with(this).load(group.getPhoto()).into(photo);
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) listener.onDismiss();
    }
}
