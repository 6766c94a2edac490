/*
 * Exposes ForwardAdapter under another name, passing the Realm data, the selected and blocked user
 * lists, both display flags, the context and the selection listener through unchanged.
 */
package app.chat.ui;

import android.content.Context;

import app.chatlist.ForwardAdapter;
import com.devlomi.fireapp.model.realms.User;

import io.realm.OrderedRealmCollection;

import java.util.List;

public class UserListAdapter2 extends ForwardAdapter {
    public UserListAdapter2(OrderedRealmCollection<User> data, List<User> selectedUsers, List<User> blockedUsers, boolean showSelection, boolean showStatus, Context context, ForwardAdapter.ForwardSelectionListener listener) {
        super(data, selectedUsers, blockedUsers, showSelection, showStatus, context, listener);
    }
}
