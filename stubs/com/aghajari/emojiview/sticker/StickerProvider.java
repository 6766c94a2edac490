/*
 * Stand-in for AXEmojiView's sticker provider contract (com.aghajari.emojiview, not served): the
 * stickers an AXStickerView shows.
 */
package com.aghajari.emojiview.sticker;

import java.util.List;

public interface StickerProvider {

    List<Sticker> getStickers();
}
