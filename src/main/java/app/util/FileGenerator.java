/*
 * Chooses where the app keeps its media: one folder per message kind under the app's folder in
 * external storage, with a "Sent" folder inside for the files this user sends, plus folders for
 * statuses and profile photos. Each new file gets a name from its kind and the current time.
 */
package app.util;

import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.message.MessageTypes;

public class FileGenerator {

    private static final String APP_FOLDER = "TownChat";

    private static File root() {
        return new File(Environment.getExternalStorageDirectory(), APP_FOLDER);
    }

    private static String folderName(int type) {
        switch (type) {
            case 2: case 4: return "Images";
            case 5: case 6: return "Video";
            case 9: case 10: return "Audio";
            case 11: case 12: return "Voice Notes";
            case 33: case 34: return "Stickers";
            default: return "Documents";
        }
    }

    private static String prefix(int type) {
        switch (type) {
            case 2: case 4: return "IMG";
            case 5: case 6: return "VID";
            case 9: case 10: return "AUD";
            case 11: case 12: return "VOICE";
            case 33: case 34: return "STK";
            default: return "DOC";
        }
    }

    private static String extension(int type) {
        switch (type) {
            case 2: case 4: return "jpg";
            case 5: case 6: return "mp4";
            case 9: case 10: return "mp3";
            // the recorder writes WAV
            case 11: case 12: return "wav";
            case 33: case 34: return "webp";
            default: return "bin";
        }
    }

    private static File folder(int type) {
        File folder = new File(root(), folderName(type));
        if (MessageTypes.isSentType(type)) {
            folder = new File(folder, "Sent");
        }
        folder.mkdirs();
        return folder;
    }

    private static String timeName(String prefix) {
        return prefix + "_" + new SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.US).format(new Date());
    }

    public static File getFileForType(int type) {
        return getFileForExtension(type, extension(type));
    }

    /**
     * The extension may come with or without its dot.
     */
    public static File getFileForExtension(int type, String extension) {
        String ext = extension == null ? extension(type) : extension.replaceFirst("^\\.", "");
        return new File(folder(type), timeName(prefix(type)) + "." + ext);
    }

    /**
     * Keeps a received or picked file's own name.
     */
    public static File getFileForName(int type, String name) {
        String safe = new File(name).getName();
        if (safe.isEmpty() || safe.equals(".") || safe.equals("..")) {
            safe = timeName(prefix(type));
        }
        return new File(folder(type), safe);
    }

    /**
     * Status types: 1 image, 2 video.
     */
    public static File getStatusFile(String statusId, int statusType) {
        File folder = new File(root(), "Statuses");
        folder.mkdirs();
        return new File(folder, statusId + (statusType == 2 ? ".mp4" : ".jpg"));
    }

    public static File generateImageFile() {
        File folder = new File(root(), "Profile Photos");
        folder.mkdirs();
        return new File(folder, timeName("IMG") + ".jpg");
    }
}
