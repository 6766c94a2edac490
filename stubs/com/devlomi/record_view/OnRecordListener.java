/*
 * Stand-in for the app maker's RecordView library (com.devlomi.record_view), written from its
 * callers: what a voice recording reports.
 */
package com.devlomi.record_view;

public interface OnRecordListener {
    void onStart();

    void onCancel();

    void onFinish(long recordTime);

    void onLessThanSecond();
}
