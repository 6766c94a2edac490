/*
 * Creates a group (or, with the extra "isBroadcast", a broadcast list) from the stored users: a
 * tap on a user adds or removes them from the selection shown on top, a title is typed, and the
 * create button writes groups/<id> (or broadcasts/<id>) with the members and groupsByUser/<uid>
 * for each of them, then stores the group as a local chat user and opens it.
 */
package com.devlomi.fireapp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.devlomi.fireapp.model.realms.Broadcast;
import com.devlomi.fireapp.model.realms.Group2;
import com.devlomi.fireapp.model.realms.User;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.database.DatabaseReference;
import com.town.chat.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.chat.support.ChatRepository;
import app.chat.ui.SelectedUsersAdapter;
import app.chat.ui.UserListAdapter;
import app.status.UserSession;
import app.util.DatabaseRefs;
import io.realm.RealmList;

public class NewGroupActivity extends AppCompatActivity implements UserListAdapter.UserActionListener,
        SelectedUsersAdapter.OnUserSelectedListener {
    private final List<User> selectedUsers = new ArrayList<>();
    private SelectedUsersAdapter selectedAdapter;
    private EditText titleEdit;
    private boolean isBroadcast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_group);
        isBroadcast = getIntent().getBooleanExtra("isBroadcast", false);
        setTitle(isBroadcast ? R.string.new_broadcast : R.string.new_group);
        titleEdit = findViewById(R.id.et_group_title);

        RecyclerView selectedView = findViewById(R.id.rv_selected_users);
        selectedAdapter = new SelectedUsersAdapter(selectedUsers, this, this);
        selectedView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        selectedView.setAdapter(selectedAdapter);

        RecyclerView usersView = findViewById(R.id.rv_users);
        usersView.setLayoutManager(new LinearLayoutManager(this));
        usersView.setAdapter(new UserListAdapter(ChatRepository.getInstance().getAllUsers(), true, this));

        FloatingActionButton createButton = findViewById(R.id.fab_create_group);
        createButton.setOnClickListener(v -> createGroup());
    }

    @Override
    public void onUserClick(User user) {
        if (selectedUsers.contains(user)) selectedUsers.remove(user);
        else selectedUsers.add(user);
        selectedAdapter.notifyDataSetChanged();
    }

    @Override
    public void onUserPhotoClick(User user) {
        onUserClick(user);
    }

    /** A tap on a selected user's remove button. */
    @Override
    public void onUserSelected(User user) {
        selectedUsers.remove(user);
        selectedAdapter.notifyDataSetChanged();
    }

    public List<User> getSelectedUsers() {
        return selectedUsers;
    }

    void createGroup() {
        String title = titleEdit.getText().toString().trim();
        if (title.isEmpty() || selectedUsers.isEmpty()) {
            Toast.makeText(this, R.string.enter_group_name_and_members, Toast.LENGTH_SHORT).show();
            return;
        }
        String myUid = UserSession.getUid();
        DatabaseReference root = DatabaseRefs.rootRef.child(isBroadcast ? "broadcasts" : "groups");
        String id = root.push().getKey();
        long now = System.currentTimeMillis();

        Map<String, Object> info = new HashMap<>();
        info.put("name", title);
        info.put("createdBy", myUid);
        info.put("timestamp", now);
        // the rest of groups/<id>/info that a member's update reads (ChatRepository.updateGroupFromSnapshot)
        info.put("thumbImg", "");
        info.put("onlyAdminsCanPost", false);
        Map<String, Object> members = new HashMap<>();
        // users/<uid>: whether that member is an admin; the creator is the one admin
        members.put(myUid, true);
        for (User user : selectedUsers) members.put(user.getUid(), false);
        Map<String, Object> group = new HashMap<>();
        group.put("info", info);
        group.put("users", members);
        root.child(id).setValue(group);
        if (!isBroadcast) {
            for (String uid : members.keySet()) {
                DatabaseRefs.rootRef.child("groupsByUser").child(uid).child(id).setValue(true);
            }
            // each member's running app takes the group from newGroups/<uid> (BaseActivity)
            for (User user : selectedUsers) {
                DatabaseRefs.newGroups.child(user.getUid()).child(id).child("groupId").setValue(id);
            }
        }

        User chatUser = new User();
        chatUser.setUid(id);
        chatUser.setUserName(title);
        chatUser.setThumbImg("");
        RealmList<User> users = new RealmList<>();
        users.addAll(selectedUsers);
        if (isBroadcast) {
            Broadcast broadcast = new Broadcast();
            broadcast.setBroadcastId(id);
            broadcast.setUsers(users);
            chatUser.setBroadcastBool(true);
            chatUser.setBroadcast(broadcast);
        } else {
            Group2 groupInfo = new Group2();
            groupInfo.setGroupId(id);
            groupInfo.setName(title);
            groupInfo.setActive(true);
            groupInfo.setTimestamp(now);
            users.add(app.util.Preferences.getCurrentUser());
            groupInfo.setUsers(users);
            RealmList<String> admins = new RealmList<>();
            admins.add(myUid);
            groupInfo.setAdminIds(admins);
            chatUser.setGroupBool(true);
            chatUser.setGroup(groupInfo);
        }
        ChatRepository.getInstance().saveObject(chatUser);

        Intent intent = new Intent();
        intent.setClassName(this, "com.devlomi.fireapp.activities.main.messaging.ChatActivity");
        intent.putExtra("uid", id);
        startActivity(intent);
        finish();
    }
}
