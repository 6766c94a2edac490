package com.devlomi.fireapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.devlomi.fireapp.model.realms.Message;
import com.devlomi.fireapp.model.realms.User;
import com.town.chat.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import app.chat.support.ChatRepository;
import app.util.Preferences;
import io.realm.Realm;

/** The chat's media gallery: picking photos and videos by long press and tap, and deleting them. */
@RunWith(RobolectricTestRunner.class)
public class MediaGalleryActivityTest {

    @Before
    public void setUp() {
        Realm.deleteRealm(Realm.getDefaultConfiguration());
        Preferences.setUid("me");
        User peer = new User();
        peer.setUid("peer");
        peer.setUserName("Peer");
        ChatRepository.getInstance().saveObject(peer);
        int[] types = {2, 4, 5, 1};
        for (int i = 0; i < types.length; i++) {
            Message message = new Message();
            message.setMessageId("m" + i);
            message.setChatId("peer");
            message.setType(types[i]);
            message.setTimestamp(String.valueOf(1000 + i));
            message.setLocalPath("/media/m" + i);
            message.setMediaDuration("00:05");
            ChatRepository.getInstance().saveObject(message);
        }
    }

    private static View cell(RecyclerView grid, int position) {
        RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(position);
        assertNotNull(holder);
        return holder.itemView.findViewById(R.id.frame_layout);
    }

    @Test
    public void selectingAndDeletingMedia() {
        Intent intent = new Intent().putExtra("uid", "peer");
        ActivityController<MediaGalleryActivity> controller =
                Robolectric.buildActivity(MediaGalleryActivity.class, intent).setup().visible();
        MediaGalleryActivity activity = controller.get();
        RecyclerView grid = activity.findViewById(R.id.rv_media_gallery);
        grid.measure(0, 0);
        grid.layout(0, 0, 600, 1200);
        // the text message is not media
        assertEquals(3, grid.getAdapter().getItemCount());
        View video = grid.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.layout_video_info_gallery);
        assertEquals(View.VISIBLE, video.getVisibility());

        // a tap outside a selection opens the item full screen
        cell(grid, 0).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(FullscreenActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("/media/m0", opened.getStringExtra("path"));
        assertEquals("m0", opened.getStringExtra("messageId"));
        assertEquals("peer", opened.getStringExtra("uid"));

        cell(grid, 0).performLongClick();
        assertTrue(activity.isSelectionMode());
        assertEquals("1", activity.getTitle().toString());
        assertNotNull(cell(grid, 0).getForeground());
        cell(grid, 1).performClick();
        assertEquals("2", activity.getTitle().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // deselecting everything ends the selection
        cell(grid, 1).performClick();
        assertNull(cell(grid, 1).getForeground());
        cell(grid, 0).performClick();
        assertFalse(activity.isSelectionMode());

        cell(grid, 0).performLongClick();
        cell(grid, 2).performClick();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_delete));
        assertFalse(activity.isSelectionMode());
        assertNull(ChatRepository.getInstance().getMessage("m0", "peer"));
        assertNull(ChatRepository.getInstance().getMessage("m2", "peer"));
        assertNotNull(ChatRepository.getInstance().getMessage("m1", "peer"));
        assertEquals(1, grid.getAdapter().getItemCount());
    }

    @Test
    public void aVideoOpenedFullScreenPlaysOnAfterARotation() {
        Intent intent = new Intent().putExtra("path", "/media/m2").putExtra("uid", "peer").putExtra("messageId", "m2");
        ActivityController<FullscreenActivity> controller = Robolectric.buildActivity(FullscreenActivity.class, intent).setup();
        // the system recreates the screen and its video fragment
        controller.recreate();

        View video = controller.get().findViewById(R.id.video_container);
        assertEquals("00:05", ((android.widget.TextView) video.findViewById(R.id.tv_seekbar_total)).getText().toString());
    }
}
