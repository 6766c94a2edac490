/*
 * Turns epoch timestamps into the texts shown in lists and headers: the time for today,
 * "Yesterday" for the day before, the date for anything older. Also the time checks that rest on
 * them: the delete-for-everyone limit, expiry and the 24-hour status window.
 */
package app.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeFormatter {

    // Messages older than this can no longer be deleted for everyone.
    public static final int DELETE_FOR_EVERYONE_LIMIT = 60 * 60 * 1000;

    private static final long DAY = 24 * 60 * 60 * 1000L;

    public static String formatTime(long timestamp) {
        return new SimpleDateFormat("hh:mm a", Locale.getDefault()).format(new Date(timestamp));
    }

    public static String formatDate(long timestamp) {
        return new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new Date(timestamp));
    }

    public static String formatTimestamp(long timestamp) {
        int daysAgo = daysAgo(timestamp);
        if (daysAgo == 0) {
            return formatTime(timestamp);
        } else if (daysAgo == 1) {
            return "Yesterday";
        }
        return formatDate(timestamp);
    }

    /**
     * Timestamps stored as text; an empty or non-numeric one gives an empty string.
     */
    public static String formatTimestamp(String timestamp) {
        try {
            return formatTimestamp(Long.parseLong(timestamp));
        } catch (NumberFormatException e) {
            return "";
        }
    }

    public static String formatLastSeen(long timestamp) {
        int daysAgo = daysAgo(timestamp);
        if (daysAgo == 0) {
            return "today at " + formatTime(timestamp);
        } else if (daysAgo == 1) {
            return "yesterday at " + formatTime(timestamp);
        }
        return formatDate(timestamp);
    }

    public static String getLastSeenText(long timestamp) {
        return "last seen " + formatLastSeen(timestamp);
    }

    // 0 for today, 1 for yesterday, 2 for anything before.
    private static int daysAgo(long timestamp) {
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        if (timestamp >= day.getTimeInMillis()) {
            return 0;
        }
        day.add(Calendar.DAY_OF_YEAR, -1);
        return timestamp >= day.getTimeInMillis() ? 1 : 2;
    }

    /**
     * Epoch seconds now have ten digits, milliseconds thirteen.
     */
    public static boolean isInMilliseconds(long timestamp) {
        return timestamp > 100000000000L;
    }

    public static boolean isTimeLimitExceeded(long now, long timestamp) {
        return isExpired(now, timestamp, DELETE_FOR_EVERYONE_LIMIT);
    }

    /**
     * The period is in milliseconds.
     */
    public static boolean isExpired(long now, long since, int period) {
        return now - since > period;
    }

    public static long timeBefore24Hours() {
        return System.currentTimeMillis() - DAY;
    }
}
