package com.devlomi.fireapp.views;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * The field of the six-digit sign-in code: digits only, at most six of them, so a longer text
 * written into it (an SMS read by OTPReceiver) keeps its first six characters.
 */
public class OTPEditText extends AppCompatEditText {
    private static final int CODE_LENGTH = 6;

    public OTPEditText(Context context) {
        this(context, null);
    }

    public OTPEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(CODE_LENGTH)});
    }
}
