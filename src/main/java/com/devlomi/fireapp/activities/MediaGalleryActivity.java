/*
 * Missing from the first commit (started by RecentMediaAdapter with the chat's "uid"): the chat's
 * photos and videos in a grid. A long press starts a selection; the toolbar then shows the count and
 * a delete action, which deletes the selected messages for this user and ends the selection.
 */
package com.devlomi.fireapp.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.devlomi.fireapp.model.realms.Message;
import com.devlomi.fireapp.model.realms.User;
import com.town.chat.R;

import java.util.ArrayList;
import java.util.List;

import app.chat.support.ChatRepository;
import app.chat.ui.MediaGalleryAdapter;
import app.message.MessageTypes;

public class MediaGalleryActivity extends AppCompatActivity {

    private User user;
    private boolean selectionMode;
    private MediaGalleryAdapter adapter;
    private final List<Message> media = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_gallery);
        String uid = getIntent().getStringExtra("uid");
        user = ChatRepository.getInstance().getUserByUid(uid);
        if (user == null) {
            user = new User();
            user.setUid(uid);
        }
        loadMedia(uid);
        RecyclerView recyclerView = findViewById(R.id.rv_media_gallery);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        adapter = new MediaGalleryAdapter(this, media);
        recyclerView.setAdapter(adapter);
        setTitle(user.getProperUserName());
    }

    private void loadMedia(String chatId) {
        media.clear();
        for (Message message : ChatRepository.getInstance().getMessagesSorted(chatId)) {
            if ((MessageTypes.isImage(message.getType()) || message.isVideoType()) && message.getLocalPath() != null) {
                media.add(message);
            }
        }
    }

    // getUser() of the first commit: android-all declares a hidden ContextWrapper.getUser()
    public User getChatUser() {
        return user;
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    public void enterSelectionMode() {
        selectionMode = true;
        setSelectedCount(adapter.getSelectedItems().size());
        invalidateOptionsMenu();
    }

    public void exitSelectionMode() {
        selectionMode = false;
        setTitle(user.getProperUserName());
        invalidateOptionsMenu();
    }

    public void setSelectedCount(int count) {
        setTitle(String.valueOf(count));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_media_gallery, menu);
        menu.findItem(R.id.menu_item_delete).setVisible(selectionMode);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_item_delete) {
            adapter.deleteSelected(false);
            loadMedia(user.getUid());
            adapter.notifyDataSetChanged();
            exitSelectionMode();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (selectionMode) {
            adapter.clearSelection();
            exitSelectionMode();
        } else {
            super.onBackPressed();
        }
    }
}
