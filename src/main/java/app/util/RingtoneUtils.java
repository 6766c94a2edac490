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

    /**
     * A picked audio file's path and its length as m:ss (elements 0 and 1); null when the uri
     * leads to no readable audio.
     */
    public static String[] getAudioInfo(Context context, Uri uri) {
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{
                MediaStore.MediaColumns.DATA, MediaStore.Audio.AudioColumns.DURATION}, null, null, null)) {
            if (cursor == null || !cursor.moveToFirst()) return null;
            return new String[]{cursor.getString(0), TextUtils2.formatDuration(cursor.getLong(1))};
        } catch (RuntimeException e) {
            return null;
        }
    }
}
