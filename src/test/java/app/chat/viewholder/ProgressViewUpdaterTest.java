package app.chat.viewholder;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.github.abdularis.buttonprogress.DownloadButtonProgress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProgressViewUpdaterTest {

    @Test
    public void transferStateDecidesButtonAndSize() {
        Context context = RuntimeEnvironment.getApplication();
        DownloadButtonProgress button = new DownloadButtonProgress(context);
        TextView size = new TextView(context);

        ProgressViewUpdater.update(button, size, 1);
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals(View.GONE, size.getVisibility());

        ProgressViewUpdater.update(button, size, 2);
        assertEquals(View.GONE, button.getVisibility());
        assertEquals(View.VISIBLE, size.getVisibility());

        ProgressViewUpdater.update(button, size, 3);
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals(View.VISIBLE, size.getVisibility());
    }
}
