/*
 * Bitmaps of messages, statuses and profile photos: decoding files, shrinking them to the small
 * Base64 thumbnails stored beside each item, video frames, writing bitmaps to files and the blur
 * under which a thumbnail is shown while the full image loads.
 */
package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {

    private static final int THUMB_SIZE = 100;
    private static final int VIDEO_THUMB_SIZE = 512;
    private static final int IMAGE_SIZE = 1280;
    private static final int BLUR_RADIUS = 2;

    /** Null when the file is not an image. */
    public static Bitmap decode(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /** The picked or cropped image behind the Uri; null when it cannot be read. */
    public static Bitmap decode(Context context, Uri uri) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return in == null ? null : BitmapFactory.decodeStream(in);
        } catch (IOException | SecurityException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** A copy whose longer side is at most the thumbnail size. */
    public static Bitmap compress(Bitmap bitmap) {
        return scaleDown(bitmap, THUMB_SIZE);
    }

    public static String encode(Bitmap bitmap) {
        if (bitmap == null) return null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    public static String encodeThumb(Bitmap bitmap) {
        return encode(compress(bitmap));
    }

    public static String encodeVideoThumb(Bitmap bitmap) {
        return encode(scaleDown(bitmap, VIDEO_THUMB_SIZE));
    }

    /** Null when the text is empty or no image. */
    public static Bitmap decodeThumb(String thumb) {
        if (thumb == null || thumb.isEmpty()) return null;
        try {
            byte[] bytes = Base64.decode(thumb, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** The Base64 thumbnail of an image file, or of a video file's first frame. */
    public static String createThumb(String path, boolean isImage) {
        return encodeThumb(isImage ? decode(path) : createVideoThumbnail(path));
    }

    /** The video's first frame; null when it has none. */
    public static Bitmap createVideoThumbnail(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return retriever.getFrameAtTime();
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (IOException | RuntimeException ignored) {
            }
        }
    }

    /** Writes the image at sourcePath to destination as a JPEG no larger than IMAGE_SIZE. */
    public static void compressImage(String sourcePath, File destination) {
        compressToFile(scaleDown(decode(sourcePath), IMAGE_SIZE), destination, 70);
    }

    public static void saveToFile(Bitmap bitmap, File file) {
        compressToFile(bitmap, file, 100);
    }

    public static void compressToFile(Bitmap bitmap, File file, int quality) {
        if (bitmap == null) return;
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** A blurred copy, for showing a small thumbnail in place of the full image. */
    public static Bitmap blur(Context context, Bitmap bitmap) {
        if (bitmap == null) return null;
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] in = new int[w * h];
        int[] out = new int[w * h];
        bitmap.getPixels(in, 0, w, 0, 0, w, h);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int a = 0, r = 0, g = 0, b = 0, n = 0;
                for (int dy = -BLUR_RADIUS; dy <= BLUR_RADIUS; dy++) {
                    for (int dx = -BLUR_RADIUS; dx <= BLUR_RADIUS; dx++) {
                        int px = Math.min(w - 1, Math.max(0, x + dx));
                        int py = Math.min(h - 1, Math.max(0, y + dy));
                        int c = in[py * w + px];
                        a += c >>> 24;
                        r += (c >> 16) & 0xff;
                        g += (c >> 8) & 0xff;
                        b += c & 0xff;
                        n++;
                    }
                }
                out[y * w + x] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
        return Bitmap.createBitmap(out, w, h, Bitmap.Config.ARGB_8888);
    }

    private static Bitmap scaleDown(Bitmap bitmap, int maxSide) {
        if (bitmap == null) return null;
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int longer = Math.max(w, h);
        if (longer <= maxSide) return bitmap;
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, w * maxSide / longer),
                Math.max(1, h * maxSide / longer), true);
    }
}
