/*
 * Stand-in for Ackee's TextInputEditText (io.github.ackeecz.ui.textfield; not served here):
 * Material's TextInputEditText, which offers what the callers use.
 */
package io.github.ackeecz.ui.textfield;

import android.content.Context;
import android.util.AttributeSet;

public class TextInputEditText extends com.google.android.material.textfield.TextInputEditText {
    public TextInputEditText(Context context) {
        super(context);
    }

    public TextInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
