package com.devlomi.fireapp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;

import com.town.chat.R;

/**
 * The attachment panel of the chat and status-reply bars: one button per kind of attachment
 * (gallery, camera, document, audio, contact, location), hidden until show is called; a tap
 * reports the button's id.
 */
public class AttachmentView extends LinearLayout {

    public interface OnAttachmentClickListener {
        void onAttachmentClick(int attachmentId);
    }

    private static final int[] ATTACHMENTS = {R.id.attachment_gallery, R.id.attachment_camera,
            R.id.attachment_document, R.id.attachment_audio, R.id.attachment_contact, R.id.attachment_location};

    private OnAttachmentClickListener listener;

    public AttachmentView(Context context) {
        this(context, null);
    }

    public AttachmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int id : ATTACHMENTS) {
            Button button = new Button(context);
            button.setId(id);
            button.setText(getResources().getResourceEntryName(id).substring("attachment_".length()));
            button.setOnClickListener(v -> {
                hide(v);
                if (listener != null) listener.onAttachmentClick(v.getId());
            });
            addView(button);
        }
        setVisibility(GONE);
    }

    public void setOnAttachmentClick(OnAttachmentClickListener listener) {
        this.listener = listener;
    }

    public void show(android.view.View anchor) {
        setVisibility(VISIBLE);
    }

    public void hide(android.view.View anchor) {
        setVisibility(GONE);
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }
}
