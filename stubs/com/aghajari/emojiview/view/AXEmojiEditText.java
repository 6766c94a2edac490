/*
 * Stand-in for AXEmojiView's AXEmojiEditText (com.aghajari.emojiview, not served): an edit text;
 * emoji are drawn by the platform's own font.
 */
package com.aghajari.emojiview.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class AXEmojiEditText extends AppCompatEditText {

    public AXEmojiEditText(Context context) {
        super(context);
    }

    public AXEmojiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
