/*
 * Missing from the first commit (the chat screen starts it for a result, code 4981): pick the chats
 * to forward to. Taps select users through ForwardAdapter; while any is selected the count and the
 * send button show, and send returns RESULT_OK with the chosen users under "data".
 */
package com.devlomi.fireapp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.devlomi.fireapp.model.realms.User;
import com.town.chat.R;

import java.util.ArrayList;
import java.util.List;

import app.chatlist.ForwardAdapter;
import app.util.Preferences;
import io.realm.Realm;

public class ForwardActivity extends AppCompatActivity {

    private final List<User> selectedUsers = new ArrayList<>();
    private View sendButton;
    private TextView selectedCountText;
    private Realm realm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forward);
        sendButton = findViewById(R.id.fab_send);
        selectedCountText = findViewById(R.id.tv_selected_count);
        RecyclerView recyclerView = findViewById(R.id.rv_forward);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        String me = Preferences.getUid();
        realm = Realm.getDefaultInstance();
        recyclerView.setAdapter(new ForwardAdapter(realm.where(User.class)
                .notEqualTo("uid", me == null ? "" : me).findAll(), selectedUsers, true, this, null));
        sendButton.setOnClickListener(v -> sendResult());
        hideSelectionViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (realm != null) {
            realm.close();
        }
    }

    private void sendResult() {
        setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("data", new ArrayList<>(selectedUsers)));
        finish();
    }

    public void showSelectionViews() {
        sendButton.setVisibility(View.VISIBLE);
        selectedCountText.setVisibility(View.VISIBLE);
    }

    public void hideSelectionViews() {
        sendButton.setVisibility(View.GONE);
        selectedCountText.setVisibility(View.GONE);
    }

    public void updateSelectionCount() {
        selectedCountText.setText(String.valueOf(selectedUsers.size()));
    }
}
