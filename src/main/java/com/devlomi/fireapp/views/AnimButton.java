package com.devlomi.fireapp.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

import com.devlomi.record_view.OnRecordClickListener;
import com.devlomi.record_view.RecordView;

/**
 * The send/record button of the chat and status-reply bars. State 1 is the microphone (it listens
 * for a voice recording through its RecordView), state 2 the send arrow; while it does not listen
 * for a recording, a tap goes to the OnRecordClickListener.
 */
public class AnimButton extends AppCompatImageButton {

    private RecordView recordView;
    private OnRecordClickListener clickListener;
    private boolean listenForRecord = true;
    private int state = 1;

    public AnimButton(Context context) {
        this(context, null);
    }

    public AnimButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> {
            if (!listenForRecord && clickListener != null) clickListener.onClick(v);
        });
    }

    public void setRecordView(RecordView recordView) {
        this.recordView = recordView;
    }

    public void setOnRecordClickListener(OnRecordClickListener listener) {
        this.clickListener = listener;
    }

    public void setListenForRecord(boolean listenForRecord) {
        this.listenForRecord = listenForRecord;
    }

    /** 1: record (microphone), 2: send. */
    public void setState(int state) {
        this.state = state;
        setImageLevel(state);
    }

    public void goToState(int state) {
        setState(state);
    }
}
