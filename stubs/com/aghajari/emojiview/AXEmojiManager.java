/*
 * Stand-in for AXEmojiView's AXEmojiManager (com.aghajari.emojiview, not served): tells whether a
 * pager page is an emoji page (the pages that a search view can serve).
 */
package com.aghajari.emojiview;

import android.view.View;

import com.aghajari.emojiview.view.AXEmojiView;

public final class AXEmojiManager {

    private AXEmojiManager() {
    }

    public static boolean isEmojiView(View page) {
        return page instanceof AXEmojiView;
    }
}
