/*
 * Holds one instance of each capture state, each built with a reference back to this machine, and
 * forwards every CaptureState call to whichever one is current. It starts in the preview state.
 * States move it with setState, using the package-private getters to pick the next state. The
 * context and mode manager are stored here for the states to read when their methods run.
 */
package camera.state;

import android.content.Context;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.cjt2325.cameralibrary.CameraInterface;

import capture.CaptureModeManager;

public class CaptureStateMachine implements CaptureState {

    private Context context;

    private CaptureState previewState;

    private CaptureState pictureState;

    private CaptureState videoState;

    /**
     * The target of every forwarded call; it starts as previewState and changes only through
     * setState.
     */
    private CaptureState state;

    private CaptureModeManager modeManager;

    public CaptureStateMachine(Context context, CaptureModeManager modeManager,
                               CameraInterface.CameraOpenOverCallback stateCallback) {

        this.context = context;
        // Each state gets this machine so it can call setState and getModeManager later.
        // modeManager is assigned after the states are built, which works because they read it
        // only when one of their methods runs.
        previewState = new PreviewState(this);
        pictureState = new BorrowPictureState(this);
        videoState = new BorrowVideoState(this);

        state = previewState;

        this.modeManager = modeManager;
    }

    @Override
    public void capture() {

        // Pure delegation: what happens and which state comes next depend entirely on the current
        // state object.
        state.capture();
    }

    CaptureState getPictureState() {

        return pictureState;
    }

    CaptureState getVideoState() {

        return videoState;
    }

    @Override
    public void pause() {

        state.pause();
    }

    @Override
    public void resumePreview(SurfaceHolder holder,
                              float screenProp) {

        state.resumePreview(holder, screenProp);
    }

    @Override
    public void setSavePath(String path) {

        state.setSavePath(path);
    }

    @Override
    public void updateSurface(Surface surface, float screenProp) {

        state.updateSurface(surface, screenProp);
    }

    @Override
    public void onZoom(float zoom, int type) {

        state.onZoom(zoom, type);
    }

    @Override
    public void onRecordStatus(boolean first, long milliSecondInterval) {

        state.onRecordStatus(first, milliSecondInterval);
    }

    @Override
    public void startRecord(SurfaceHolder holder, float screenProp) {

        state.startRecord(holder, screenProp);
    }

    @Override
    public void zoomPreview(SurfaceHolder holder,
                            float screenProp) {

        state.zoomPreview(holder, screenProp);
    }


    @Override
    public void onFocus(float x, float y,
                        CameraInterface.FocusCallback callback) {

        state.onFocus(x, y, callback);
    }

    public Context getContext() {

        return context;
    }

    CaptureState getPreviewState() {

        return previewState;
    }

    public CaptureModeManager getModeManager() {

        return modeManager;
    }

    /**
     * No check is made, so whatever is passed becomes the target of the next forwarded call.
     */
    public void setState(CaptureState state) {

        this.state = state;
    }
}
