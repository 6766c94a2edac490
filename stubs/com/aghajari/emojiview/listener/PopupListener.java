/*
 * Stand-in for AXEmojiView's PopupListener (com.aghajari.emojiview, not served): what an
 * AXEmojiPopup reports.
 */
package com.aghajari.emojiview.listener;

public interface PopupListener {

    void onDismiss();

    void onShow();

    void onKeyboardClosed();

    void onViewHeightChanged(int height);
}
