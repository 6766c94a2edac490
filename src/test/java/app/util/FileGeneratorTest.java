package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileGeneratorTest {

    @Test
    public void filesAreNamedAndPlacedByType() {
        File sentImage = FileGenerator.getFileForType(2);
        assertTrue(sentImage.getName().matches("IMG_\\d{8}_\\d{9}\\.jpg"));
        assertEquals("Sent", sentImage.getParentFile().getName());
        assertEquals("Images", sentImage.getParentFile().getParentFile().getName());

        File receivedVoice = FileGenerator.getFileForType(12);
        assertTrue(receivedVoice.getName().endsWith(".wav"));
        assertEquals("Voice Notes", receivedVoice.getParentFile().getName());
        assertTrue(receivedVoice.getParentFile().isDirectory());
    }

    @Test
    public void givenNamesAndExtensionsAreKept() {
        assertEquals("report.pdf", FileGenerator.getFileForName(14, "report.pdf").getName());
        assertTrue(FileGenerator.getFileForExtension(9, ".ogg").getName().matches("AUD_.*\\.ogg"));
        assertEquals("s1.mp4", FileGenerator.getStatusFile("s1", 2).getName());
        assertEquals("s1.jpg", FileGenerator.getStatusFile("s1", 1).getName());
    }
}
