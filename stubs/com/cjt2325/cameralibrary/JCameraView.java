/*
 * Stand-in for JCameraView (com.cjt2325.cameralibrary, in the fork the app calls; not served; a
 * camera device is not rebuilt here): a close button, a capture button and an optional pick-image
 * button over a preview surface. It keeps the settings the callers give; with no camera on this
 * machine a capture reports a camera error to the error listener.
 */
package com.cjt2325.cameralibrary;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cjt2325.cameralibrary.listener.ClickListener;
import com.cjt2325.cameralibrary.listener.ErrorListener;
import com.cjt2325.cameralibrary.listener.JCameraListener;
import com.cjt2325.cameralibrary.listener.RecordStartListener;

@SuppressWarnings("deprecation")
public class JCameraView extends FrameLayout {

    private final SurfaceView surface;
    private final TextView tip;
    private final Button pickImage;
    private String saveVideoPath;
    private int features;
    private int mediaQuality;
    private ErrorListener errorListener;
    private JCameraListener cameraListener;
    private RecordStartListener recordStartListener;
    private ClickListener leftClickListener;
    private ClickListener pickImageListener;

    public JCameraView(Context context) {
        this(context, null);
    }

    public JCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surface = new SurfaceView(context);
        addView(surface);
        tip = new TextView(context);
        addView(tip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER_HORIZONTAL | Gravity.TOP));
        LinearLayout buttons = new LinearLayout(context);
        Button close = new Button(context);
        close.setText("\u2715");
        close.setOnClickListener(v -> {
            if (leftClickListener != null) leftClickListener.onClick();
        });
        Button capture = new Button(context);
        capture.setText("\u25CF");
        capture.setOnClickListener(v -> capture());
        pickImage = new Button(context);
        pickImage.setText("\u25A6");
        pickImage.setVisibility(GONE);
        pickImage.setOnClickListener(v -> {
            if (pickImageListener != null) pickImageListener.onClick();
        });
        buttons.addView(close);
        buttons.addView(capture);
        buttons.addView(pickImage);
        addView(buttons, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM));
    }

    private void capture() {
        if (Camera.getNumberOfCameras() == 0) {
            if (errorListener != null) errorListener.onError();
        }
    }

    public void setSaveVideoPath(String path) {
        this.saveVideoPath = path;
    }

    public void setFeatures(int features) {
        this.features = features;
    }

    public void setTip(String text) {
        tip.setText(text);
    }

    public void setMediaQuality(int quality) {
        this.mediaQuality = quality;
    }

    /** Shows the button that opens the media picker. */
    public void showPickImageButton() {
        pickImage.setVisibility(VISIBLE);
    }

    public void setErrorLisenter(ErrorListener listener) {
        this.errorListener = listener;
    }

    public void setJCameraLisenter(JCameraListener listener) {
        this.cameraListener = listener;
    }

    public void setRecordStartListener(RecordStartListener listener) {
        this.recordStartListener = listener;
    }

    public void setLeftClickListener(ClickListener listener) {
        this.leftClickListener = listener;
    }

    public void setPickImageListener(ClickListener listener) {
        this.pickImageListener = listener;
    }

    public void onResume() {
        CameraInterface.getInstance().doStartPreview(surface.getHolder(), 0f);
    }

    public void onPause() {
    }
}
