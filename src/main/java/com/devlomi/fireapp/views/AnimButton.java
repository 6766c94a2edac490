package com.devlomi.fireapp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageButton;

import com.devlomi.record_view.OnRecordClickListener;
import com.devlomi.record_view.RecordView;

/**
 * The chat screen's send / record button. State 1 is the microphone (listening for a recording,
 * pressing it shows the record view and starts the recording, releasing it ends it), state 2 is send
 * (a click goes to the record-click listener).
 */
public class AnimButton extends AppCompatImageButton {

    private RecordView recordView;
    private boolean listenForRecord = true;
    private int state = 1;
    private OnRecordClickListener onRecordClickListener;

    public AnimButton(Context context) {
        super(context);
        init();
    }

    public AnimButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOnClickListener(v -> {
            if (!listenForRecord && onRecordClickListener != null)
                onRecordClickListener.onClick(v);
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (listenForRecord && recordView != null && event.getAction() == MotionEvent.ACTION_DOWN) {
            recordView.setVisibility(VISIBLE);
            recordView.onActionDown();
        } else if (listenForRecord && recordView != null && event.getAction() == MotionEvent.ACTION_UP) {
            recordView.onActionUp();
        }
        return super.onTouchEvent(event);
    }

    public void setRecordView(RecordView recordView) {
        this.recordView = recordView;
    }

    public void setListenForRecord(boolean listenForRecord) {
        this.listenForRecord = listenForRecord;
    }

    public boolean isListenForRecord() {
        return listenForRecord;
    }

    public void setOnRecordClickListener(OnRecordClickListener listener) {
        onRecordClickListener = listener;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }

    /** ViewStatusActivity's name for setState. */
    public void goToState(int state) {
        setState(state);
    }
}
