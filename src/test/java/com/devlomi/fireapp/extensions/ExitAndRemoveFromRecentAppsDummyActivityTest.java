package com.devlomi.fireapp.extensions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.town.chat.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExitAndRemoveFromRecentAppsDummyActivityTest {

    @Test
    public void closesAsSoonAsItIsLaunched() {
        ExitAndRemoveFromRecentAppsDummyActivity activity =
                Robolectric.buildActivity(ExitAndRemoveFromRecentAppsDummyActivity.class).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals("Town Chat", activity.getString(R.string.app_name));
    }
}
