/*
 * A user's details (extras "uid" and optionally "userName"): photo, name, phone and status from
 * the local store, with users/<uid> read for the fields the store lacks, and the chat's recent
 * photos and videos (RecentMediaAdapter, which opens one of them or the whole gallery).
 */
package com.devlomi.fireapp.activities;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.devlomi.fireapp.model.realms.Message;
import com.devlomi.fireapp.model.realms.User;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.town.chat.R;

import java.util.ArrayList;
import java.util.List;

import app.chat.support.ChatRepository;
import app.chat.ui.RecentMediaAdapter;
import app.message.MessageTypes;
import app.util.DatabaseRefs;

public class UserDetailsActivity extends AppCompatActivity {
    private TextView nameView;
    private TextView phoneView;
    private TextView statusView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_details);
        String uid = getIntent().getStringExtra("uid");
        String userName = getIntent().getStringExtra("userName");
        nameView = findViewById(R.id.tv_details_name);
        phoneView = findViewById(R.id.tv_details_phone);
        statusView = findViewById(R.id.tv_details_status);
        ImageView photoView = findViewById(R.id.img_details_photo);

        User user = uid == null ? null : ChatRepository.getInstance().getUserByUid(uid);
        if (user != null) {
            nameView.setText(user.getProperUserName());
            phoneView.setText(user.getPhone());
            statusView.setText(user.getStatus());
            String photo = user.getThumbImg() != null && !user.getThumbImg().isEmpty() ? user.getThumbImg() : user.getPhoto();
            if (photo != null) Glide.with(this).load(photo).into(photoView);
            List<Message> media = new ArrayList<>();
            for (Message message : ChatRepository.getInstance().getMessagesSorted(uid)) {
                if ((MessageTypes.isImage(message.getType()) || message.isVideoType()) && message.getLocalPath() != null)
                    media.add(message);
            }
            RecyclerView mediaList = findViewById(R.id.rv_details_media);
            mediaList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
            mediaList.setAdapter(new RecentMediaAdapter(this, media, user));
        }
        if (userName != null && !userName.isEmpty()) nameView.setText(userName);
        setTitle(nameView.getText());
        if (uid == null) return;
        DatabaseRefs.usersRef.child(uid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                fillIfEmpty(nameView, snapshot.child("name").getValue());
                fillIfEmpty(phoneView, snapshot.child("phone").getValue());
                fillIfEmpty(statusView, snapshot.child("status").getValue());
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
    }

    private static void fillIfEmpty(TextView view, Object value) {
        if (value != null && (view.getText() == null || view.getText().length() == 0)) {
            view.setText(String.valueOf(value));
        }
    }
}
