package util;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/** The document types the chat screen sends as files (by extension, without the dot). */
public class FileTypeChecker {
    private static final Set<String> SUPPORTED = new HashSet<>(Arrays.asList(
            "pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "txt", "rtf", "csv", "zip", "rar", "7z",
            "apk", "odt", "ods", "odp", "json", "xml", "html", "epub"));

    public static boolean isSupported(String extension) {
        return extension != null && SUPPORTED.contains(extension.toLowerCase(Locale.ROOT).replace(".", ""));
    }
}
