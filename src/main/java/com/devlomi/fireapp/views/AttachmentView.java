package com.devlomi.fireapp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.town.chat.R;

/**
 * The chat screen's attachment panel: one button per kind of attachment (gallery, audio, camera,
 * contact, document, location), each reporting its id to the listener. Shown and hidden from the
 * attach button.
 */
public class AttachmentView extends LinearLayout {

    public interface OnAttachmentClickListener {
        void onAttachmentClick(int attachmentId);
    }

    private static final int[] IDS = {R.id.attachment_gallery, R.id.attachment_audio, R.id.attachment_camera,
            R.id.attachment_contact, R.id.attachment_document, R.id.attachment_location};
    private static final String[] LABELS = {"Gallery", "Audio", "Camera", "Contact", "Document", "Location"};

    private OnAttachmentClickListener listener;

    public AttachmentView(Context context) {
        this(context, null);
    }

    public AttachmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < IDS.length; i++) {
            Button button = new Button(context);
            button.setId(IDS[i]);
            button.setText(LABELS[i]);
            button.setOnClickListener(v -> {
                hide(null);
                if (listener != null) listener.onAttachmentClick(v.getId());
            });
            addView(button);
        }
        setVisibility(GONE);
    }

    public void setOnAttachmentClick(OnAttachmentClickListener listener) {
        this.listener = listener;
    }

    /** anchor is the view the panel opens from; the panel shows in its own place. */
    public void show(View anchor) {
        setVisibility(VISIBLE);
    }

    public void hide(View anchor) {
        setVisibility(GONE);
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }
}
