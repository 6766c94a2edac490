package utils;

import android.content.Context;

import util.ClipboardUtil;

/** The chat screen's name for ClipboardUtil.copy. */
public class ClipboardUtils {
    public static void copyToClipboard(Context context, String text) {
        ClipboardUtil.copy(context, text);
    }
}
