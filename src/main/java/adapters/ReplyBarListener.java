package adapters;

import android.view.View;

import app.chat.ui.UserActionCallback;
import com.devlomi.fireapp.model.realms.User;

/**
 * The status viewer that carries a reply bar. Its seen-by sheet lists the viewers through a
 * SeenByAdapter, which reports row taps here; such a screen opens nothing for them.
 */
public interface ReplyBarListener extends UserActionCallback {
    @Override
    default void onUserAction(User user, View view, String userName) {
    }
}
