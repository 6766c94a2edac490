/*
 * Stand-in for the app maker's RecordView library (com.devlomi.record_view), written from its
 * callers: a click on the record button while it does not listen for recording.
 */
package com.devlomi.record_view;

import android.view.View;

public interface OnRecordClickListener {
    void onClick(View v);
}
