package com.town.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.res.Resources;

import androidx.fragment.app.FragmentActivity;
import androidx.navigation.NavGraph;
import androidx.navigation.NavGraphNavigator;
import androidx.navigation.NavInflater;
import androidx.navigation.NavigatorProvider;
import androidx.navigation.fragment.FragmentNavigator;

import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppResourcesTest {

    // DemoDiscoverActivity plays android.resource://<package>/2131886119 and ids.ResourceIds
    // holds 2131363345: both numbers must still name those resources.
    @Test
    public void numericIdsInTheCodeKeepTheirResources() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Resources res = activity.getResources();
        assertEquals("com.town.chat:raw/demo_video", res.getResourceName(2131886119));
        byte[] head = new byte[8];
        try (InputStream video = res.openRawResource(2131886119)) {
            assertEquals(8, video.read(head));
        }
        assertEquals("ftyp", new String(head, 4, 4, "US-ASCII"));
        assertEquals("com.town.chat:id/profile_pic", res.getResourceName(2131363345));
    }

    // aapt here has no res/navigation: R.navigation names point at graphs in res/xml, which
    // SettingsActivity and AuthenticationActivity hand to their NavController.
    @Test
    public void navigationGraphsInflateWithTheActionsTheCodeFollows() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        NavigatorProvider provider = new NavigatorProvider();
        provider.addNavigator(new NavGraphNavigator(provider));
        provider.addNavigator(new FragmentNavigator(activity, activity.getSupportFragmentManager(), android.R.id.content));
        NavInflater inflater = new NavInflater(activity, provider);

        NavGraph settings = inflater.inflate(R.navigation.nav_settings);
        assertEquals(R.id.settingsFragment, settings.getStartDestination());
        assertNotNull(settings.findNode(R.id.settingsFragment).getAction(R.id.action_settingsFragment_to_tranlateFragment));
        assertEquals("Profile", settings.findNode(R.id.profilePreferenceFragment).getLabel());

        NavGraph signup = inflater.inflate(R.navigation.nav_signup);
        assertEquals(R.id.verifyPhoneFragment, signup.findNode(R.id.enterPhoneNumberFragment)
                .getAction(R.id.action_enterPhoneNumberFragment_to_verifyPhoneFragment).getDestinationId());
    }
}
