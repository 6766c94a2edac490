/*
 * Stand-in for AXEmojiView's AXStickerView (com.aghajari.emojiview, not served): a row of the
 * stickers its provider lists; a tap reports the sticker to the listener, a long press asks it.
 */
package com.aghajari.emojiview.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.aghajari.emojiview.listener.OnStickerActions;
import com.aghajari.emojiview.sticker.Sticker;
import com.aghajari.emojiview.sticker.StickerProvider;

public class AXStickerView extends LinearLayout {

    private final String type;
    private OnStickerActions listener;

    public AXStickerView(Context context, String type, StickerProvider provider) {
        super(context);
        this.type = type;
        setOrientation(HORIZONTAL);
        for (final Sticker sticker : provider.getStickers()) {
            ImageView item = new ImageView(context);
            if (sticker.getData() instanceof String) {
                item.setImageBitmap(BitmapFactory.decodeFile((String) sticker.getData()));
            }
            item.setOnClickListener(v -> {
                if (listener != null) listener.onClick(v, sticker, false);
            });
            item.setOnLongClickListener(v -> listener != null && listener.onLongClick(v, sticker, false));
            addView(item);
        }
    }

    public String getType() {
        return type;
    }

    public void setOnStickerActionsListener(OnStickerActions listener) {
        this.listener = listener;
    }
}
