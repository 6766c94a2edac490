package app.util;

import static org.junit.Assert.assertEquals;

import android.net.Uri;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UriStringsTest {

    @Test
    public void urisBecomeTheirStringsInOrder() {
        List<Uri> uris = Arrays.asList(Uri.parse("content://media/external/images/9"), Uri.parse("file:///sdcard/a%20b.jpg"));
        assertEquals(Arrays.asList("content://media/external/images/9", "file:///sdcard/a%20b.jpg"), UriStrings.toStrings(uris));
    }
}
