/*
 * A text view drawn on a rounded shape whose colour can be set: the tile of a text status in the
 * status lists.
 */
package com.devlomi.fireapp.views;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class TextViewWithShapeBackground extends AppCompatTextView {
    private final GradientDrawable shape = new GradientDrawable();

    public TextViewWithShapeBackground(Context context) {
        this(context, null);
    }

    public TextViewWithShapeBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
        shape.setShape(GradientDrawable.OVAL);
        setBackground(shape);
    }

    public void setShapeColor(int color) {
        shape.setColor(color);
        invalidate();
    }

    public int getShapeColor() {
        return shape.getColor() == null ? 0 : shape.getColor().getDefaultColor();
    }
}
