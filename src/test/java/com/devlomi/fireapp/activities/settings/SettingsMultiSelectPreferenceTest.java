package com.devlomi.fireapp.activities.settings;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.town.chat.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Arrays;

/** The auto-download preference names the chosen media kinds in its summary as they change. */
@RunWith(RobolectricTestRunner.class)
public class SettingsMultiSelectPreferenceTest {

    @Test
    public void summaryFollowsTheChosenMediaKinds() {
        Context context = RuntimeEnvironment.getApplication();
        SettingsMultiSelectPreference preference = new SettingsMultiSelectPreference(context);
        assertEquals(context.getString(R.string.no_media_summary), preference.getSummary().toString());

        preference.setValues(new LinkedHashSet<>(Arrays.asList("0", "3")));
        assertEquals(context.getString(R.string.photos) + " , " + context.getString(R.string.files),
                preference.getSummary().toString());

        preference.setValues(Collections.emptySet());
        assertEquals(context.getString(R.string.no_media_summary), preference.getSummary().toString());
    }
}
