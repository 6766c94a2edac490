/*
 * Looks up a MIME type from the extension of a URL or path through Android's MimeTypeMap,
 * returning null when no known type is found.
 */
package app.util;

import android.webkit.MimeTypeMap;

public class MimeTypeUtils {
    public static String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            type = mime.getMimeTypeFromExtension(extension);
        }
        return type;
    }
}
