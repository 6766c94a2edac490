// Stand-in for the system-UI hider library the screens drive under one-letter names (a
// SystemUiHelper of the (activity, level, flags) kind): levels 0 low profile, 1 status bar
// hidden, 2 lean back (navigation hidden too), 3 immersive; flag 2 makes immersive sticky.
// Written from its callers (CameraActivity, DemoDiscoverActivity).
package ui;

import android.app.Activity;
import android.view.View;

public class UiHelper {

    private final Activity activity;
    private final int level;
    private final int flags;

    public UiHelper(Activity activity, int level, int flags) {
        this.activity = activity;
        this.level = level;
        this.flags = flags;
    }

    /** Hides the system bars as the level says. */
    public void setup() {
        int visibility = View.SYSTEM_UI_FLAG_LOW_PROFILE;
        if (level >= 1) visibility |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        if (level >= 2) visibility |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        if (level >= 3) visibility |= (flags & 2) != 0 ? View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY : View.SYSTEM_UI_FLAG_IMMERSIVE;
        activity.getWindow().getDecorView().setSystemUiVisibility(visibility);
    }
}
