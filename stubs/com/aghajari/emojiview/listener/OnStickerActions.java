/*
 * Stand-in for AXEmojiView's OnStickerActions (com.aghajari.emojiview, not served): sticker tap
 * and long press; fromRecent tells a sticker picked from the recent list.
 */
package com.aghajari.emojiview.listener;

import android.view.View;

import com.aghajari.emojiview.sticker.Sticker;

public interface OnStickerActions {

    void onClick(View view, Sticker sticker, boolean fromRecent);

    boolean onLongClick(View view, Sticker sticker, boolean fromRecent);
}
