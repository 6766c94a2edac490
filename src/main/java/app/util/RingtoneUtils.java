package app.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Looks up a sound picked by the user.
 */
public class RingtoneUtils {

    /**
     * The sound's title and its uri as text; the title is null when the uri does not lead to a
     * readable sound.
     */
    public static String[] resolveRingtone(Context context, Uri uri) {
        String title = null;
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.MediaColumns.TITLE}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) title = cursor.getString(0);
        } catch (RuntimeException e) {
            title = null;
        }
        return new String[]{title, uri.toString()};
    }

    /** The status viewer's name for getAudioPaths. */
    public static String[] getAudioInfo(Context context, Uri uri) {
        return getAudioPaths(context, uri);
    }

    /**
     * A picked audio file's path and its length as shown on an audio message (m:ss); null when
     * the uri does not lead to a stored audio file.
     */
    public static String[] getAudioPaths(Context context, Uri uri) {
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION}, null, null, null)) {
            if (cursor == null || !cursor.moveToFirst() || cursor.getString(0) == null) return null;
            return new String[]{cursor.getString(0), TextUtils2.formatDuration(cursor.getLong(1))};
        } catch (RuntimeException e) {
            return null;
        }
    }
}
