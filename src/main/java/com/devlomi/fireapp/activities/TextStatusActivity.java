/*
 * Writes a text status (MainActivity's text-status button, request 9145): the typed text on the
 * default background goes through StatusManager.postTextStatus with the privacy chosen in
 * StatusPrivancyActivity (Public until one is chosen), and the screen closes with RESULT_OK once
 * the status is stored.
 */
package com.devlomi.fireapp.activities;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.devlomi.fireapp.model.realms.TextStatus;
import com.town.chat.R;

import app.status.StatusManager;
import app.util.Preferences;
import io.reactivex.disposables.CompositeDisposable;

public class TextStatusActivity extends AppCompatActivity {

    static final String DEFAULT_BACKGROUND = "#FF009688";
    static final String DEFAULT_FONT = "";

    private final CompositeDisposable disposables = new CompositeDisposable();
    private EditText textInput;
    private Button sendButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_status);
        textInput = findViewById(R.id.etTextStatus);
        sendButton = findViewById(R.id.btnSendTextStatus);
        sendButton.setOnClickListener(v -> postStatus());
    }

    private void postStatus() {
        String text = textInput.getText().toString().trim();
        if (TextUtils.isEmpty(text)) return;
        sendButton.setEnabled(false);
        TextStatus textStatus = new TextStatus(null, text, DEFAULT_FONT, DEFAULT_BACKGROUND);
        String privacy = Preferences.getStatusPrivacy() == null ? "Public" : Preferences.getStatusPrivacy();
        disposables.add(new StatusManager().postTextStatus(textStatus, privacy).subscribe(() -> {
            Toast.makeText(this, R.string.status_uploaded, Toast.LENGTH_SHORT).show();
            setResult(Activity.RESULT_OK);
            finish();
        }, throwable -> {
            sendButton.setEnabled(true);
            Toast.makeText(this, R.string.error, Toast.LENGTH_SHORT).show();
        }));
    }

    @Override
    protected void onDestroy() {
        disposables.dispose();
        super.onDestroy();
    }
}
