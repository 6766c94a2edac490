/*
 * Lets the user choose who sees their status, storing "Public" or "MyContact" in Preferences
 * whenever the radio selection changes. onCreate restores the saved choice before attaching the
 * listener.
 */
package com.devlomi.fireapp.activities;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.town.chat.R;

import app.util.Preferences;

import java.util.Objects;

public class StatusPrivancyActivity extends AppCompatActivity {

    private Toolbar toolBarView;
    private RadioGroup statusGroup;
    private RadioButton publicButton, contactsButton;

    private void initViews() {
        toolBarView = findViewById(R.id.toolBar);
        statusGroup = findViewById(R.id.rgStatus);
        publicButton = findViewById(R.id.rbPublic);
        contactsButton = findViewById(R.id.rbMyContacts);
    }

    private void configureToolbar() {
        setSupportActionBar(toolBarView);
        Drawable upArrow = getResources().getDrawable(R.drawable.arrow_back);
        Objects.requireNonNull(getSupportActionBar()).setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setTitle("Status Privacy");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolBarView.setTitleTextColor(ContextCompat.getColor(this, R.color.white));
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimary));
    }

    /**
     * A null saved value selects Public, and any value other than "Public", including "MyContact",
     * selects My Contacts.
     */
    private void selectSavedStatusPrivacy() {
        String statusPrivacy = Preferences.getStatusPrivacy();
        // if it was null, fallback to "Public" option
        if (statusPrivacy == null)
            publicButton.setChecked(true);
        else if (statusPrivacy.equals("Public")) {
            publicButton.setChecked(true);
        } else
            contactsButton.setChecked(true);
    }

    private void setListeners() {
        // Attached after the saved choice is restored so the first setChecked call does not
        // trigger a write. After that, every change is saved at once, with no confirmation step.
        statusGroup.setOnCheckedChangeListener((group, checkedId) -> onPrivacyChecked(group, checkedId));
    }

    /**
     * Only the two known button ids write a value; any other id leaves the stored value unchanged.
     */
    private static void onPrivacyChecked(RadioGroup statusGroup, int checkedId) {
        switch (checkedId) {
            case R.id.rbPublic:
                Preferences.setStatusPrivacy("Public");
                break;
            case R.id.rbMyContacts:
                Preferences.setStatusPrivacy("MyContact");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_status_privancy);
        initViews();
        configureToolbar();
        selectSavedStatusPrivacy();
        setListeners();

    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow closes the screen.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
