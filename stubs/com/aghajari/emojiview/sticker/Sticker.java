/*
 * Stand-in for AXEmojiView's Sticker (com.aghajari.emojiview, not served): one sticker and the data
 * it carries (the app keeps a file path there).
 */
package com.aghajari.emojiview.sticker;

public class Sticker {

    private final Object data;

    public Sticker(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }
}
