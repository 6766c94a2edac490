package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.chat.support.ChatRepository;
import app.status.GroupManager;
import com.devlomi.fireapp.activities.AcceptInviteLink;
import com.devlomi.fireapp.model.realms.Group2;
import com.devlomi.fireapp.model.realms.User;
import com.devlomi.fireapp.utils.MyApp;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Invite links: a shared link opens the invite screen (the manifest's VIEW filter on the invite host); a made link keeps its group. */
@RunWith(RobolectricTestRunner.class)
public class GroupInviteLinksManifestTest {

    @Test
    public void inviteLinkOpensAcceptInviteLink() {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(GroupInviteLinks.buildInviteUrl("abc123")));
        ResolveInfo info = MyApp.context().getPackageManager().resolveActivity(view, 0);
        assertEquals("com.devlomi.fireapp.activities.AcceptInviteLink", info.activityInfo.name);
    }

    /** The admin's phone makes the group's link (twice: the code is kept, and stored with its group under the group's name); the invited phone opens it and sees the group. */
    @Test
    public void madeLinkKeepsTheGroupAndShowsItWithItsPhotoToTheInvited() throws Exception {
        String groupId = "hikers-" + UUID.randomUUID();
        Map<String, Object> group = new HashMap<>();
        group.put("info", new HashMap<>(Map.of("name", "Hikers")));
        group.put("users", new HashMap<>(Map.of("admin", true)));
        DatabaseRefs.groupsRoot.child(groupId).setValue(group);
        File photo = new File(MyApp.context().getCacheDir(), "group.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Preferences.setUid("admin");
        io.reactivex.observers.TestObserver<Void> changed = new GroupManager().changeGroupPhoto(photo.getPath(), groupId).test();
        for (int i = 0; i < 200 && changed.completions() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        changed.assertComplete();
        Group2 stored = new Group2();
        stored.setGroupId(groupId);
        stored.setName("Hikers");
        User chat = new User();
        chat.setUid(groupId);
        chat.setGroup(stored);
        ChatRepository.getInstance().saveObject(chat);

        List<String> codes = new ArrayList<>();
        GroupInviteLinks.InviteLookupCallback made = new GroupInviteLinks.InviteLookupCallback() {
            @Override
            public void onSuccess(String token) {
                codes.add(token);
            }

            @Override
            public void onFailure() {
                codes.add("failed");
            }
        };
        GroupInviteLinks.getOrCreateLink(groupId, made);
        shadowOf(Looper.getMainLooper()).idle();
        GroupInviteLinks.getOrCreateLink(groupId, made);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, codes.size());
        assertNotNull(codes.get(0));
        assertEquals(codes.get(0), codes.get(1));
        assertEquals("Hikers", DatabaseRefs.groupsRoot.child(groupId).child("info/name").get().getResult().getValue());
        Group2 kept = ChatRepository.getInstance().getUserByUid(groupId).getGroup();
        assertEquals("Hikers", kept.getName());
        assertEquals(codes.get(0), kept.getCurrentGroupLink());

        Preferences.setUid("joiner");
        AcceptInviteLink screen = Robolectric.buildActivity(AcceptInviteLink.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(GroupInviteLinks.buildInviteUrl(codes.get(0))))).setup().get();
        ViewGroup invite = (ViewGroup) screen.getSupportFragmentManager().getFragments().get(0).getView();
        ImageView shownPhoto = (ImageView) invite.getChildAt(0);
        for (int i = 0; i < 100 && shownPhoto.getDrawable() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Hikers", ((TextView) invite.getChildAt(1)).getText().toString());
        assertNotNull(shownPhoto.getDrawable());
    }
}
