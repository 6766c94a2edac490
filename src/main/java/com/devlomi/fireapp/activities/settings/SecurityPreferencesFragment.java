package com.devlomi.fireapp.activities.settings;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

import com.town.chat.R;

/**
 * The security settings screen (SettingsFragment's security row): the app lock, which the screens
 * read through Preferences.isLockTimeEnabled to show the lock screen on return.
 */
public class SecurityPreferencesFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.pref_security, rootKey);
    }
}
