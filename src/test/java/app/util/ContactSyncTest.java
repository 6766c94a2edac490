package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A vCard file the user picked, read into contacts. */
@RunWith(RobolectricTestRunner.class)
public class ContactSyncTest {

    @Test
    public void aPickedVCardFile_keepsItsUtf8Name_oneGoneReadsAsNoCards() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File card = File.createTempFile("contact", ".vcf");
        Files.write(card.toPath(), "BEGIN:VCARD\r\nVERSION:3.0\r\nFN:Zoë Łukasz\r\nTEL:+33612345678\r\nEND:VCARD\r\n".getBytes(StandardCharsets.UTF_8));

        assertEquals("Zoë Łukasz", ContactSync.vCardsToContacts(ContactSync.readVCards(context, Uri.fromFile(card))).get(0).getName());

        card.delete();
        assertTrue(ContactSync.readVCards(context, Uri.fromFile(card)).isEmpty());
    }
}
