/*
 * Stand-in for the app maker's Hidely library (com.devlomi.hidely), written from its callers: an
 * image view that can be hidden and shown again.
 */
package com.devlomi.hidely.hidelyviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

public class HidelyImageView extends AppCompatImageView {
    public HidelyImageView(Context context) {
        super(context);
    }

    public HidelyImageView(Context context, AttributeSet attrs) {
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
