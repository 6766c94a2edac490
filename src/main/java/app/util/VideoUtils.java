package app.util;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

/** A video's length in milliseconds (statuses keep it as a number). */
public class VideoUtils {

    /** 0 when the file has no readable duration. The path may be a file path or a content Uri. */
    public static long getDuration(Context context, String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (path.startsWith("content:")) {
                retriever.setDataSource(context, Uri.parse(path));
            } else {
                retriever.setDataSource(path);
            }
            String millis = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return millis == null ? 0 : Long.parseLong(millis);
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
