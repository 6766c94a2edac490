/*
 * Stand-in for Material's CircularProgressIndicator (com.google.android.material.progressindicator;
 * material 1.3.0, which has it, does not link with this build's aapt and constraintlayout 1.1.3):
 * a determinate progress bar; the callers set its maximum and its progress.
 */
package com.google.android.material.progressindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class CircularProgressIndicator extends ProgressBar {

    public CircularProgressIndicator(Context context) {
        this(context, null);
    }

    public CircularProgressIndicator(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        setIndeterminate(false);
    }
}
