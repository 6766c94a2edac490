/*
 * Stand-in for AXEmojiView's AXEmojiPopup (com.aghajari.emojiview, not served): shows the pager
 * in a popup window at the bottom of the edit text's window, toggles and dismisses it, swaps in the
 * search view, and tells its listener when it shows and when it is dismissed.
 */
package com.aghajari.emojiview.view;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.aghajari.emojiview.listener.PopupListener;
import com.aghajari.emojiview.search.AXEmojiSearchView;

public class AXEmojiPopup {

    private final AXEmojiPager pager;
    private final PopupWindow window;
    private PopupListener listener;
    private AXEmojiSearchView searchView;
    private boolean showing;

    public AXEmojiPopup(AXEmojiPager pager) {
        this.pager = pager;
        window = new PopupWindow(pager, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setOnDismissListener(() -> {
            showing = false;
            if (listener != null) listener.onDismiss();
        });
    }

    public void setPopupListener(PopupListener listener) {
        this.listener = listener;
    }

    public void setSearchView(AXEmojiSearchView searchView) {
        this.searchView = searchView;
    }

    public boolean isShowing() {
        return showing;
    }

    public void show() {
        if (showing) return;
        showing = true;
        View anchor = pager.getEditText() != null ? pager.getEditText().getRootView() : null;
        if (anchor != null && anchor.getWindowToken() != null) {
            window.setContentView(pager);
            window.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
        }
        if (listener != null) listener.onShow();
    }

    public void dismiss() {
        if (!showing) return;
        if (window.isShowing()) {
            window.dismiss();
        } else {
            showing = false;
            if (listener != null) listener.onDismiss();
        }
    }

    public void toggle() {
        if (showing) dismiss();
        else show();
    }

    /** Shows the search view in place of the pages, bound to the pager's edit text. */
    public void showSearchView() {
        if (searchView == null) return;
        searchView.setEditText(pager.getEditText());
        window.setContentView(searchView);
        if (!showing) show();
    }
}
