/*
 * Picks a stored user to call: each row has a voice and a video button, which open the calling
 * screen for that user with the extras the calling screen reads (type, outgoing direction, callee,
 * a new call id, the start action).
 */
package com.devlomi.fireapp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.devlomi.fireapp.model.realms.User;
import com.town.chat.R;

import app.chat.support.ChatRepository;
import app.chat.ui.CallContactAdapter;
import app.status.UserSession;
import app.util.CallActionType;
import calls.CallType;

public class NewCallActivity extends AppCompatActivity implements CallContactAdapter.CallClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_call);
        setTitle(R.string.new_call);
        CallContactAdapter adapter = new CallContactAdapter(ChatRepository.getInstance().getAllUsers(), true, this);
        adapter.setListener(this);
        RecyclerView usersView = findViewById(R.id.rv_new_call);
        usersView.setLayoutManager(new LinearLayoutManager(this));
        usersView.setAdapter(adapter);
    }

    @Override
    public void onCallClick(View view, User user, boolean isVideo) {
        Intent intent = new Intent();
        intent.setClassName(this, "com.devlomi.fireapp.activities.calling.CallingActivity");
        intent.putExtra("call-type", (isVideo ? CallType.VIDEO : CallType.VOICE).getValue());
        intent.putExtra("call-direction", 1);
        intent.putExtra("uid", user.getUid());
        intent.putExtra("call-id", UserSession.Companion.newCallId());
        intent.putExtra("call-action-type", CallActionType.START_CALL);
        startActivity(intent);
        finish();
    }
}
