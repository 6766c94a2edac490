/*
 * Holds R.id.profile_pic in viewId. Because it is set in a static initializer, it is not a
 * compile-time constant.
 */
package app.ids;

import com.town.chat.R;

public final class ResourceIds {

    public static final int viewId;

    static {
        viewId = R.id.profile_pic;
    }
}
