/*
 * Shows an About screen built from its own layout rather than from preferences. It fills the app
 * info text and routes taps on the email, website and Twitter buttons to matching intents. The
 * views are looked up once in onCreateView, and then the fragment itself serves as the click
 * listener for all three buttons.
 */
package com.devlomi.fireapp.activities.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.preference.PreferenceFragmentCompat;

import com.town.chat.R;

import app.util.CallActionType;

public class AboutFragment extends PreferenceFragmentCompat implements View.OnClickListener {
    private ImageButton emailButton, websiteButton, twitterButton;
    private TextView appInfoText;

    /**
     * Must run before the listeners are set in onCreateView, since the button fields are null
     * until then.
     */
    private void initViews(View view) {
        emailButton = view.findViewById(R.id.email_btn);
        websiteButton = view.findViewById(R.id.website_btn);
        twitterButton = view.findViewById(R.id.twitter_btn);
        appInfoText = view.findViewById(R.id.tv_app_info);
    }

    /**
     * No preferences are loaded here; the screen's content comes from the inflated layout.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

    }

    @Override
    public void onClick(View v) {
        // Stays null for any id other than the three buttons, and in that case nothing is started.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.email_btn:
                intent = CallActionType.getEmailIntent(getActivity());
                break;

            case R.id.website_btn:
                intent = CallActionType.getOpenUrlIntent("https://website.example/");
                break;
            case R.id.twitter_btn:
                intent = CallActionType.getTwitterIntent();
                break;
        }

        if (intent != null) {
            // If no app can handle the intent, or starting it fails in some other way, the user
            // sees an error toast and the stack trace is printed, so the fragment does not crash.
            try {
                //start activity
                startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(getActivity(), R.string.error, Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //enable options menu to handle click on navigation button
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        //inflate layout
        View rootView = inflater.inflate(R.layout.about_fragment, container, false);
        //initialize views
        initViews(rootView);
        //set text to app info
        String appInfo = String.format(getString(R.string.app_info), getString(R.string.app_name));
        // The app_info string is used as a format pattern, with the app name as its argument.
        appInfoText.setText(appInfo);
        //set all on click listeners
        emailButton.setOnClickListener(this);
        websiteButton.setOnClickListener(this);
        twitterButton.setOnClickListener(this);

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //leave the home button to the activity
        if (item.getItemId() == android.R.id.home)
            return false;

        return super.onOptionsItemSelected(item);
    }
}
