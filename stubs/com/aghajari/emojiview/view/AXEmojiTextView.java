/*
 * Stand-in for AXEmojiView's AXEmojiTextView (com.aghajari.emojiview, not served): a text view;
 * emoji are drawn by the platform's own font.
 */
package com.aghajari.emojiview.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class AXEmojiTextView extends AppCompatTextView {

    public AXEmojiTextView(Context context) {
        super(context);
    }

    public AXEmojiTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
