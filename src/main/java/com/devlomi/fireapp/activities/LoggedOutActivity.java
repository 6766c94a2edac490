package com.devlomi.fireapp.activities;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.town.chat.R;

import app.status.UserSession;

/**
 * Shown when the session ended, on this device or by a "logout" broadcast: the local session is
 * cleared and the user is told to sign in again.
 */
public class LoggedOutActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UserSession.logout();
        TextView text = new TextView(this);
        text.setText(R.string.logged_out);
        setContentView(text);
    }
}
