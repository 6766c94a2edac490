/*
 * Stand-in for AXEmojiView's emoji page (com.aghajari.emojiview.view.AXEmojiView, not served): a
 * row of emoji; a tap inserts the emoji into the edit text of the pager that holds the page.
 */
package com.aghajari.emojiview.view;

import android.content.Context;
import android.text.Editable;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AXEmojiView extends LinearLayout {

    private static final int[] EMOJI = {0x1F600, 0x1F602, 0x1F60D, 0x1F622, 0x1F44D, 0x2764};

    private EditText editText;

    public AXEmojiView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        for (int codePoint : EMOJI) {
            final String emoji = new String(Character.toChars(codePoint));
            TextView key = new TextView(context);
            key.setText(emoji);
            key.setTextSize(24);
            key.setPadding(12, 12, 12, 12);
            key.setOnClickListener(v -> input(emoji));
            addView(key);
        }
    }

    void setEditText(EditText editText) {
        this.editText = editText;
    }

    /** Replaces the selection of the bound edit text with the emoji. */
    public void input(String emoji) {
        if (editText == null) return;
        Editable text = editText.getText();
        int start = Math.max(editText.getSelectionStart(), 0);
        int end = Math.max(editText.getSelectionEnd(), 0);
        text.replace(Math.min(start, end), Math.max(start, end), emoji);
    }
}
