/*
 * Missing from the first commit (started by the chat screen, MediaGalleryAdapter and
 * RecentMediaAdapter with "path", "uid" and "messageId"): one photo or video of a chat at full
 * size. A photo is shown from its path; a video plays in a VideoPlayerFragment, whose controls
 * hide and show the toolbar with them.
 */
package com.devlomi.fireapp.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;

import com.bumptech.glide.Glide;
import com.devlomi.fireapp.model.realms.Message;
import com.town.chat.R;

import app.chat.support.ChatRepository;
import app.ui.VideoPlayerFragment;
import callback.VideoPlayerCallback;

public class FullscreenActivity extends AppCompatActivity implements VideoPlayerCallback {

    private View toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fullscreen);
        toolbar = findViewById(R.id.toolbar);
        String path = getIntent().getStringExtra("path");
        String messageId = getIntent().getStringExtra("messageId");
        String userName = getIntent().getStringExtra("userName");
        if (userName != null) {
            setTitle(userName);
        }
        Message message = messageId == null ? null : ChatRepository.getInstance().getMessageByPacketId(messageId);
        ImageView imageView = findViewById(R.id.img_fullscreen);
        if (message != null && message.isVideoType()) {
            imageView.setVisibility(View.GONE);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.video_container, VideoPlayerFragment.newInstance(this, message))
                    .commit();
        } else {
            // the chat row gave its image the message id as transition name
            ViewCompat.setTransitionName(imageView, messageId);
            Glide.with(this).load(path).into(imageView);
        }
    }

    @Override
    public void onControlsHidden() {
        toolbar.setVisibility(View.GONE);
    }

    @Override
    public void onControlsShown() {
        toolbar.setVisibility(View.VISIBLE);
    }
}
