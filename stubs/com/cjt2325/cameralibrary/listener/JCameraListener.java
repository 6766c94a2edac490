/*
 * Stand-in for JCameraView's JCameraListener (com.cjt2325.cameralibrary, not served): a taken
 * picture, or a recorded video's path and first frame.
 */
package com.cjt2325.cameralibrary.listener;

import android.graphics.Bitmap;

public interface JCameraListener {
    void captureSuccess(Bitmap bitmap);

    void recordSuccess(String url, Bitmap firstFrame);
}
