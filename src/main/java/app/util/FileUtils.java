/*
 * Small file operations on paths and Files: existence, copy, move, delete, a changed extension,
 * and copies out of content Uris.
 */
package app.util;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    public static boolean deleteFile(String path) {
        return path != null && new File(path).delete();
    }

    public static void copyFile(String sourcePath, File destination) throws IOException {
        try (InputStream in = new FileInputStream(sourcePath)) {
            copy(in, destination);
        }
    }

    /**
     * Renames when both lie on one volume, else copies and deletes the source.
     */
    public static void moveFile(File source, File destination) throws IOException {
        if (!source.renameTo(destination)) {
            copyFile(source.getPath(), destination);
            source.delete();
        }
    }

    /**
     * The extension is given with its dot, e.g. ".gif".
     */
    public static File withExtension(File file, String extension) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return new File(file.getParentFile(), (dot == -1 ? name : name.substring(0, dot)) + extension);
    }

    /**
     * Makes the folders above the path, and removes a file left there before.
     */
    public static void prepareFile(String path) {
        File file = new File(path);
        file.getParentFile().mkdirs();
        file.delete();
    }

    public static void ensureReadable(String path) {
        new File(path).setReadable(true);
    }

    public static boolean isVideo(String path) {
        String mimeType = MimeTypeUtils.getMimeType(path);
        return mimeType != null && mimeType.startsWith("video");
    }

    /**
     * Copies a picked Uri into a file in the cache, keeping its last path segment as the name.
     */
    public static File toFile(Context context, Uri uri) throws IOException {
        File file = new File(context.getCacheDir(), new File(uri.getPath()).getName());
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            copy(in, file);
        }
        return file;
    }

    public static boolean copyToFile(ContentResolver resolver, File file, Uri uri) {
        try (InputStream in = resolver.openInputStream(uri)) {
            copy(in, file);
            return true;
        } catch (IOException | NullPointerException e) {
            return false;
        }
    }

    public static void copy(InputStream in, File destination) throws IOException {
        try (OutputStream out = new FileOutputStream(destination)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
    }
}
