package checks;

import android.content.Context;

import app.status.UserSession;

/**
 * Tells a screen whether this device's session has ended (signed out here or elsewhere), so that
 * it shows the logged-out screen instead of its content.
 */
public class FireCallChecker {
    private final Context context;

    public FireCallChecker(Context context) {
        this.context = context;
    }

    public boolean isLoggedOut() {
        return !UserSession.isLoggedIn();
    }
}
