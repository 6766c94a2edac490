package app.util;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.devlomi.fireapp.utils.MyApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A shared invite link opens the invite screen: the manifest's VIEW filter on the invite host. */
@RunWith(RobolectricTestRunner.class)
public class GroupInviteLinksManifestTest {

    @Test
    public void inviteLinkOpensAcceptInviteLink() {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(GroupInviteLinks.buildInviteUrl("abc123")));
        ResolveInfo info = MyApp.context().getPackageManager().resolveActivity(view, 0);
        assertEquals("com.devlomi.fireapp.activities.AcceptInviteLink", info.activityInfo.name);
    }
}
