package app.chat.ui;

import android.view.View;

import com.devlomi.fireapp.model.realms.User;

/** A tap on a user's row in a status's seen-by list: the user, the tapped view and the name shown. */
public interface UserActionCallback {
    void onUserAction(User user, View view, String userName);
}
