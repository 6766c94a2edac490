package app.util;

/** The Base64 thumbnails a new status carries (StatusFactory). */
public class StatusEncoder {

    /** The thumbnail of an image file, or of a video's first frame when isVideo. */
    public static String encodeText(String path, boolean isVideo) {
        return BitmapUtils.createThumb(path, !isVideo);
    }

    /** The thumbnail of a video file's first frame. */
    public static String encodePath(String path) {
        return BitmapUtils.createThumb(path, false);
    }
}
