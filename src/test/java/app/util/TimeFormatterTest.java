package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.Test;

public class TimeFormatterTest {

    private static long daysAgoAtNoon(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, -days);
        c.set(Calendar.HOUR_OF_DAY, 12);
        c.set(Calendar.MINUTE, 0);
        return c.getTimeInMillis();
    }

    @Test
    public void lastSeenSaysTodayYesterdayOrTheDate() {
        long today = Math.min(daysAgoAtNoon(0), System.currentTimeMillis());
        assertEquals("last seen today at " + TimeFormatter.formatTime(today),
                TimeFormatter.getLastSeenText(today));
        long yesterday = daysAgoAtNoon(1);
        assertEquals("yesterday at " + TimeFormatter.formatTime(yesterday),
                TimeFormatter.formatLastSeen(yesterday));
        long older = daysAgoAtNoon(3);
        assertEquals(TimeFormatter.formatDate(older), TimeFormatter.formatLastSeen(older));
    }

    @Test
    public void rowTimestampsTakeTextAndBadTextGivesNothing() {
        long yesterday = daysAgoAtNoon(1);
        assertEquals("Yesterday", TimeFormatter.formatTimestamp(String.valueOf(yesterday)));
        assertEquals("", TimeFormatter.formatTimestamp("soon"));
    }

    @Test
    public void deleteForEveryoneEndsAfterTheLimit() {
        long sent = 1_000_000L;
        assertFalse(TimeFormatter.isTimeLimitExceeded(sent + TimeFormatter.DELETE_FOR_EVERYONE_LIMIT, sent));
        assertTrue(TimeFormatter.isTimeLimitExceeded(sent + TimeFormatter.DELETE_FOR_EVERYONE_LIMIT + 1, sent));
    }

    @Test
    public void secondsAreToldFromMilliseconds() {
        assertFalse(TimeFormatter.isInMilliseconds(1_700_000_000L));
        assertTrue(TimeFormatter.isInMilliseconds(1_700_000_000_000L));
    }
}
