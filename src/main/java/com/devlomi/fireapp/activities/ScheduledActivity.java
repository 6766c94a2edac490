/*
 * The scheduled messages of one chat (ChatActivity's menu, extra "uid"): a message, optionally
 * reworded for a relation name, is sent once at a picked time by ScheduledWorker. Each entry is
 * kept as a Contact record read by ScheduledHistoryAdapter: statusText the message, name the type
 * ("once"), photoUrl the send time in milliseconds, phone the work's id, userId the chat.
 * Deleting an entry cancels its work.
 */
package com.devlomi.fireapp.activities;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.devlomi.fireapp.Scheduled.ScheduledWorker;
import com.devlomi.fireapp.model.realms.Contact;
import com.town.chat.R;

import java.util.Calendar;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import app.chat.ui.ScheduledHistoryAdapter;
import io.realm.Realm;
import io.realm.RealmResults;

public class ScheduledActivity extends AppCompatActivity implements ScheduledHistoryAdapter.DeleteListener {

    static final String TYPE_ONCE = "once";

    private String uid;
    private EditText messageInput;
    private EditText relationInput;
    private CheckBox aiCheck;
    private RealmResults<Contact> entries;
    private ScheduledHistoryAdapter adapter;
    private Realm realm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scheduled);
        uid = getIntent().getStringExtra("uid");
        messageInput = findViewById(R.id.etScheduledMessage);
        relationInput = findViewById(R.id.etRelation);
        aiCheck = findViewById(R.id.cbAiEnable);
        Button scheduleButton = findViewById(R.id.btnSchedule);
        RecyclerView list = findViewById(R.id.rvScheduled);

        realm = Realm.getDefaultInstance();
        entries = realm.where(Contact.class).equalTo("userId", uid).findAll();
        adapter = new ScheduledHistoryAdapter(this, entries, this);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);

        scheduleButton.setOnClickListener(v -> {
            if (TextUtils.isEmpty(messageInput.getText())) return;
            Calendar now = Calendar.getInstance();
            new TimePickerDialog(this, (picker, hour, minute) -> {
                Calendar at = Calendar.getInstance();
                at.set(Calendar.HOUR_OF_DAY, hour);
                at.set(Calendar.MINUTE, minute);
                at.set(Calendar.SECOND, 0);
                // a time already past today means tomorrow
                if (at.before(now)) at.add(Calendar.DAY_OF_MONTH, 1);
                schedule(at.getTimeInMillis());
            }, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true).show();
        });
    }

    void schedule(long time) {
        String text = messageInput.getText().toString();
        Data input = new Data.Builder()
                .putString("message", text)
                .putString("userId", uid)
                .putString("relationStatus", relationInput.getText().toString())
                .putBoolean("aiEnable", aiCheck.isChecked())
                .build();
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(ScheduledWorker.class)
                .setInputData(input)
                .setInitialDelay(Math.max(0, time - System.currentTimeMillis()), TimeUnit.MILLISECONDS)
                .build();
        WorkManager.getInstance(this).enqueue(request);

        Contact entry = new Contact(request.getId().toString(), TYPE_ONCE, null, text, uid, String.valueOf(time), time);
        realm.executeTransaction(r -> r.copyToRealm(entry));
        messageInput.setText("");
        adapter.notifyDataSetChanged();
        Toast.makeText(this, R.string.message_scheduled, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDelete(int position) {
        Contact entry = entries.get(position);
        WorkManager.getInstance(this).cancelWorkById(UUID.fromString(entry.getPhone()));
        realm.executeTransaction(r -> entry.deleteFromRealm());
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (realm != null) realm.close();
    }
}
