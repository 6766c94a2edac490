/*
 * Stand-in for the app maker's RecordView library (com.devlomi.record_view), written from its
 * callers: the bar shown while a voice note records. It keeps the colours and bounds it is given
 * and holds the listeners; nothing is animated.
 */
package com.devlomi.record_view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class RecordView extends FrameLayout {
    private float cancelBounds;
    private int slideToCancelArrowColor;
    private int counterTimeColor;
    private int slideToCancelTextColor;
    private OnRecordListener recordListener;
    private OnBasketAnimationEnd basketAnimationEndListener;

    public RecordView(Context context) {
        super(context);
    }

    public RecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCancelBounds(float bounds) {
        cancelBounds = bounds;
    }

    public void setSlideToCancelArrowColor(int color) {
        slideToCancelArrowColor = color;
    }

    public void setCounterTimeColor(int color) {
        counterTimeColor = color;
    }

    public void setSlideToCancelTextColor(int color) {
        slideToCancelTextColor = color;
    }

    public void setOnRecordListener(OnRecordListener listener) {
        recordListener = listener;
    }

    public void setOnBasketAnimationEndListener(OnBasketAnimationEnd listener) {
        basketAnimationEndListener = listener;
    }
}
