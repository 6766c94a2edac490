/*
 * Stand-in for AXEmojiView's AXEmojiSearchView (com.aghajari.emojiview, not served): a search box
 * over the emoji page it is made for; typing keeps the box's text, pressing done inserts it into
 * the bound edit text.
 */
package com.aghajari.emojiview.search;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;

public class AXEmojiSearchView extends FrameLayout {

    private final View page;
    private final EditText query;
    private EditText editText;

    public AXEmojiSearchView(Context context, View page) {
        super(context);
        this.page = page;
        query = new EditText(context);
        query.setImeOptions(EditorInfo.IME_ACTION_DONE);
        query.setOnEditorActionListener((v, actionId, event) -> {
            if (editText != null) editText.append(query.getText());
            query.setText("");
            return true;
        });
        addView(query);
    }

    public View getPage() {
        return page;
    }

    public void setEditText(EditText editText) {
        this.editText = editText;
    }
}
