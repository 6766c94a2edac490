package com.devlomi.fireapp.activities.settings;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

import com.town.chat.R;

/**
 * The chat settings screen (SettingsFragment's chat row): whether the keyboard's enter key sends
 * the message, which the chat screen reads through Preferences.isEnterSendEnabled.
 */
public class ChatSettingsPreferenceFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.pref_chat, rootKey);
    }
}
