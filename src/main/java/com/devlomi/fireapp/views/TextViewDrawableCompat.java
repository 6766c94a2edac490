/*
 * A text view with compound drawables (the places picker's "select this location" label); AppCompat's
 * text view already loads vector compound drawables on every API level.
 */
package com.devlomi.fireapp.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class TextViewDrawableCompat extends AppCompatTextView {

    public TextViewDrawableCompat(Context context) {
        super(context);
    }

    public TextViewDrawableCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
