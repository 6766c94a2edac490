package app.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MessageTypesTest {

    @Test
    public void sentTypesAreUploadedAndReceivedOnesDownloaded() {
        assertTrue(MessageTypes.isUploadable(2));
        assertTrue(MessageTypes.isUploadable(1));
        assertFalse(MessageTypes.isUploadable(4));
        assertFalse(MessageTypes.isUploadable(14));
        // a deleted message is sent but has nothing to upload
        assertTrue(MessageTypes.isSentType(30));
        assertFalse(MessageTypes.isUploadable(30));
    }

    @Test
    public void mediaTypesExcludeTextContactAndLocation() {
        assertTrue(MessageTypes.isMediaType(12));
        assertTrue(MessageTypes.isMediaType(33));
        assertFalse(MessageTypes.isMediaType(1));
        assertFalse(MessageTypes.isMediaType(16));
        assertFalse(MessageTypes.isMediaType(19));
    }

    @Test
    public void forwardingTurnsAReceivedTypeIntoItsSentPair() {
        assertEquals(2, MessageTypes.getForwardType(4));
        assertEquals(33, MessageTypes.getForwardType(34));
        assertEquals(5, MessageTypes.getForwardType(5));
    }

    @Test
    public void groupEventsAndDeletedMessagesCannotBeDeleted() {
        assertTrue(MessageTypes.isUndeletable(9999));
        assertTrue(MessageTypes.isUndeletable(31));
        assertFalse(MessageTypes.isUndeletable(3));
    }
}
