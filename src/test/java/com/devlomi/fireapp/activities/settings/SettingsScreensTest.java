package com.devlomi.fireapp.activities.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;
import androidx.recyclerview.widget.RecyclerView;

import com.town.chat.R;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.util.Preferences;

/** The settings screens that stand alone: about, privacy policy, chat and security settings. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    private final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

    private <F extends Fragment> F show(F fragment) {
        activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }

    /** Taps the preference row at the given position, as the user does. */
    private void tapRow(PreferenceFragmentCompat fragment, int position) {
        RecyclerView list = fragment.getListView();
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aboutLinksStartTheirIntents() {
        AboutFragment about = show(new AboutFragment());
        TextView info = about.getView().findViewById(R.id.tv_app_info);
        assertTrue(info.getText().toString().startsWith(activity.getString(R.string.app_name)));

        about.getView().findViewById(R.id.website_btn).performClick();
        Intent website = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, website.getAction());
        assertEquals("https://website.example/", website.getDataString());

        about.getView().findViewById(R.id.email_btn).performClick();
        Intent email = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto", email.getData().getScheme());

        about.getView().findViewById(R.id.twitter_btn).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void privacyPolicyShowsThePolicyText() {
        PrivacyPolicyFragment policy = show(new PrivacyPolicyFragment());
        TextView text = policy.getView().findViewById(R.id.tv_privacy_policy);
        // the HTML is formatted, not shown as markup
        assertTrue(text.getText().toString().startsWith("Privacy policy"));
        assertFalse(text.getText().toString().contains("<"));
    }

    @Test
    public void chatAndSecuritySettingsAreKept() {
        assertFalse(Preferences.isEnterSendEnabled());
        tapRow(show(new ChatSettingsPreferenceFragment()), 0);
        assertTrue(Preferences.isEnterSendEnabled());

        assertFalse(Preferences.isLockTimeEnabled());
        tapRow(show(new SecurityPreferencesFragment()), 0);
        assertTrue(Preferences.isLockTimeEnabled());

        // the screens opened again show the kept values
        SwitchPreference enterSend = show(new ChatSettingsPreferenceFragment()).findPreference("enter_send");
        assertTrue(enterSend.isChecked());
        SwitchPreference lock = show(new SecurityPreferencesFragment()).findPreference("lock_enabled");
        assertTrue(lock.isChecked());
    }

    @Test
    public void mediaSummaryNamesTheChosenKinds() {
        SettingsMultiSelectPreference media = new SettingsMultiSelectPreference(activity);
        assertEquals(activity.getString(R.string.no_media_summary), media.getSummary().toString());
        media.setValues(new HashSet<>(Arrays.asList("0", "3")));
        String summary = media.getSummary().toString();
        assertTrue(summary.equals("Photos , Files") || summary.equals("Files , Photos"));
    }
}
