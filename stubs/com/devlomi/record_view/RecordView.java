/*
 * Stand-in for the app maker's RecordView library (com.devlomi.record_view), written from its
 * callers: the bar shown while a voice note records. It keeps the colours and bounds it is given
 * and holds the listeners; nothing is animated. The record button's press starts a recording and
 * its release ends it: under a second it is too short, otherwise it finishes with its length.
 */
package com.devlomi.record_view;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class RecordView extends FrameLayout {
    private float cancelBounds;
    private int slideToCancelArrowColor;
    private int counterTimeColor;
    private int slideToCancelTextColor;
    private OnRecordListener recordListener;
    private OnBasketAnimationEnd basketAnimationEndListener;
    private long startTime;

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

    public void onActionDown() {
        startTime = SystemClock.elapsedRealtime();
        if (recordListener != null) recordListener.onStart();
    }

    public void onActionUp() {
        long recordTime = SystemClock.elapsedRealtime() - startTime;
        if (recordListener == null) return;
        if (recordTime < 1000) recordListener.onLessThanSecond();
        else recordListener.onFinish(recordTime);
    }
}
