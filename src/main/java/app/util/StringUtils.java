/*
 * String checks and trims for labels built by joining names.
 */
package app.util;

public class StringUtils {

    public static String removeSuffix(String text, String suffix) {
        return text.endsWith(suffix) ? text.substring(0, text.length() - suffix.length()) : text;
    }

    public static boolean contains(String text, String part, boolean ignoreCase) {
        if (text == null) {
            return false;
        }
        return ignoreCase ? text.toLowerCase().contains(part.toLowerCase()) : text.contains(part);
    }
}
