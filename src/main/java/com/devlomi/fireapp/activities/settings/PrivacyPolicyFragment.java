/*
 * Shows the privacy policy as formatted text. It inflates its own layout, finds the policy
 * TextView and fills it by parsing an HTML string resource, choosing the Html.fromHtml overload
 * that the device's API level supports.
 */
package com.devlomi.fireapp.activities.settings;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.preference.PreferenceFragmentCompat;

import com.town.chat.R;

public class PrivacyPolicyFragment extends PreferenceFragmentCompat {
    private TextView policyText;

    /**
     * Takes the TextView as a parameter, so it must be called after initViews has set policyText.
     * The compact mode used on newer versions separates block elements with single line breaks.
     */
    private void setPolicyText(TextView textView) {
        String privacyHtml = getResources().getString(R.string.privacy_policy_html);
        //use this for android version 24 or higher to be able to format the text
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            textView.setText(Html.fromHtml(privacyHtml, Html.FROM_HTML_MODE_COMPACT));
            //use this for versions less than 24
        } else {
            textView.setText(Html.fromHtml(privacyHtml));
        }
    }

    private void initViews(View view) {
        policyText = view.findViewById(R.id.tv_privacy_policy);
    }

    /**
     * Loads no preferences; all content comes from the inflated layout.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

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
        View rootView = inflater.inflate(R.layout.privacy_policy_fragment, container, false);
        //initialize views
        initViews(rootView);
        //set text of privacy policy
        setPolicyText(policyText);

        return rootView;
    }
}
