/*
 * Stand-in for AXEmojiView's AXEmojiPager (com.aghajari.emojiview, not served): holds the pages
 * (emoji, stickers) each with a tab icon, shows one at a time, binds the emoji pages to an edit
 * text, and reports footer clicks (the left icon is the search button).
 */
package com.aghajari.emojiview.view;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class AXEmojiPager extends LinearLayout {

    public interface OnFooterItemClicked {
        /** leftIcon is true for the left (search) icon. */
        void onClick(View view, boolean leftIcon);
    }

    private final List<View> pages = new ArrayList<>();
    private final LinearLayout footer;
    private final FrameLayout content;
    private final ImageView leftIcon;
    private EditText editText;
    private OnFooterItemClicked footerListener;
    private boolean swipeWithFingerEnabled;

    public AXEmojiPager(Context context) {
        super(context);
        setOrientation(VERTICAL);
        content = new FrameLayout(context);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        footer = new LinearLayout(context);
        addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        leftIcon = new ImageView(context);
        leftIcon.setVisibility(GONE);
        leftIcon.setOnClickListener(v -> {
            if (footerListener != null) footerListener.onClick(v, true);
        });
        footer.addView(leftIcon);
    }

    public void addPage(View page, int iconRes) {
        final int index = pages.size();
        pages.add(page);
        if (page instanceof AXEmojiView) ((AXEmojiView) page).setEditText(editText);
        ImageView tab = new ImageView(getContext());
        tab.setImageResource(iconRes);
        tab.setOnClickListener(v -> {
            showPage(index);
            if (footerListener != null) footerListener.onClick(v, false);
        });
        footer.addView(tab);
        if (index == 0) showPage(0);
    }

    public View getPage(int index) {
        return pages.get(index);
    }

    public int getPagesCount() {
        return pages.size();
    }

    public void showPage(int index) {
        content.removeAllViews();
        content.addView(pages.get(index));
    }

    public void setEditText(EditText editText) {
        this.editText = editText;
        for (View page : pages) {
            if (page instanceof AXEmojiView) ((AXEmojiView) page).setEditText(editText);
        }
    }

    public EditText getEditText() {
        return editText;
    }

    public void setSwipeWithFingerEnabled(boolean enabled) {
        this.swipeWithFingerEnabled = enabled;
    }

    public void setLeftIcon(int iconRes) {
        leftIcon.setImageResource(iconRes);
        leftIcon.setVisibility(VISIBLE);
    }

    public void setOnFooterItemClicked(OnFooterItemClicked listener) {
        this.footerListener = listener;
    }
}
