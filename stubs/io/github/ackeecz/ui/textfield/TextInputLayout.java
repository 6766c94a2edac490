/*
 * Stand-in for Ackee's TextInputLayout (io.github.ackeecz.ui.textfield; not served here): Material's
 * TextInputLayout, which offers what the callers use.
 */
package io.github.ackeecz.ui.textfield;

import android.content.Context;
import android.util.AttributeSet;

public class TextInputLayout extends com.google.android.material.textfield.TextInputLayout {
    public TextInputLayout(Context context) {
        super(context);
    }

    public TextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
