package com.devlomi.fireapp.views;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.view.inputmethod.EditorInfoCompat;
import androidx.core.view.inputmethod.InputConnectionCompat;
import androidx.core.view.inputmethod.InputContentInfoCompat;

/**
 * The chat screen's message input: an EditText that accepts images and GIFs committed by the
 * keyboard and hands them to its listener.
 */
public class ChatEditText extends AppCompatEditText {

    public interface KeyBoardInputCallbackListener {
        void onCommitContent(InputContentInfoCompat inputContentInfo, int flags, Bundle opts);
    }

    private KeyBoardInputCallbackListener keyBoardInputCallbackListener;

    public ChatEditText(Context context) {
        super(context);
    }

    public ChatEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setKeyBoardInputCallbackListener(KeyBoardInputCallbackListener listener) {
        keyBoardInputCallbackListener = listener;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection connection = super.onCreateInputConnection(outAttrs);
        if (connection == null)
            return null;
        EditorInfoCompat.setContentMimeTypes(outAttrs, new String[]{"image/gif", "image/png", "image/jpeg"});
        return InputConnectionCompat.createWrapper(connection, outAttrs, (inputContentInfo, flags, opts) -> {
            if (keyBoardInputCallbackListener == null)
                return false;
            if ((flags & InputConnectionCompat.INPUT_CONTENT_GRANT_READ_URI_PERMISSION) != 0) {
                try {
                    inputContentInfo.requestPermission();
                } catch (Exception e) {
                    return false;
                }
            }
            keyBoardInputCallbackListener.onCommitContent(inputContentInfo, flags, opts);
            return true;
        });
    }
}
