/*
 * Stand-in for JCameraView's CameraInterface (com.cjt2325.cameralibrary, not served; a camera
 * device is not rebuilt here): the one camera, whose preview is shown on a surface through
 * Android's Camera where the device has one.
 */
package com.cjt2325.cameralibrary;

import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;

@SuppressWarnings("deprecation")
public final class CameraInterface {

    public interface FocusCallback {
        void focusSuccess();
    }

    public interface CameraOpenOverCallback {
        void cameraHasOpened();
    }

    private static final CameraInterface INSTANCE = new CameraInterface();

    private Camera camera;

    private CameraInterface() {
    }

    public static CameraInterface getInstance() {
        return INSTANCE;
    }

    /** Opens the back camera if there is one and starts its preview on the holder. */
    public void doStartPreview(SurfaceHolder holder, float screenProp) {
        if (Camera.getNumberOfCameras() == 0) return;
        if (camera == null) camera = Camera.open();
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
