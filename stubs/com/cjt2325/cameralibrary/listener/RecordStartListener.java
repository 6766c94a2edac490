/*
 * Stand-in for the RecordStartListener of the JCameraView fork the app calls
 * (com.cjt2325.cameralibrary, not served): recording stopped.
 */
package com.cjt2325.cameralibrary.listener;

public interface RecordStartListener {
    void onStop();
}
