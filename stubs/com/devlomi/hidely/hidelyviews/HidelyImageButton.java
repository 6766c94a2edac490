/*
 * Stand-in for the app maker's Hidely library (com.devlomi.hidely), written from its callers: an
 * image button that can be hidden and shown again, and tells whether it is showing.
 */
package com.devlomi.hidely.hidelyviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageButton;

public class HidelyImageButton extends AppCompatImageButton {
    public HidelyImageButton(Context context) {
        super(context);
    }

    public HidelyImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void hide() {
        setVisibility(View.INVISIBLE);
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public boolean isShowing() {
        return getVisibility() == View.VISIBLE;
    }
}
