/*
 * Stand-in for the app maker's RecordView library (com.devlomi.record_view), written from its
 * callers: the end of the discard animation after a cancelled recording.
 */
package com.devlomi.record_view;

public interface OnBasketAnimationEnd {
    void onAnimationEnd();
}
