/*
 * A capture state that mostly returns control to the machine's preview state. capture resets the
 * mode manager with 1 before switching. zoomPreview restarts the camera preview through the
 * CameraInterface singleton, confirms mode 1, then switches. resumePreview restarts the preview
 * and switches without touching the mode manager. onZoom only logs, and the other requests are
 * ignored.
 */
package camera.state;

import android.view.Surface;
import android.view.SurfaceHolder;

import com.cjt2325.cameralibrary.CameraInterface;

import util.Logger;

public class BorrowPictureState implements CaptureState {

    private final String stateName = "BorrowPictureState";

    /**
     * The owning machine, used to reach the mode manager and the preview state and to change the
     * current state.
     */
    private CaptureStateMachine machine;

    public BorrowPictureState(CaptureStateMachine machine) {
        this.machine = machine;
    }

    @Override
    public void capture() {

        machine.getModeManager().resetState(
                1);

        // The switch comes after the reset, so the next forwarded call already lands in the
        // preview state.
        machine.setState(machine.getPreviewState());
    }

    @Override
    public void pause() {
    }

    @Override
    public void resumePreview(SurfaceHolder holder, float screenProp) {

        CameraInterface.getInstance().doStartPreview(holder, screenProp);

        machine.setState(machine.getPreviewState());
    }

    @Override
    public void setSavePath(String path) {

    }

    @Override
    public void updateSurface(Surface surface,float screenProp) {

    }

    @Override
    public void onZoom(float zoom, int type) {

        Logger.log(stateName, "zoom");
    }

    @Override
    public void onRecordStatus(boolean first, long milliSecondInterval) {

    }

    @Override
    public void startRecord(SurfaceHolder holder, float screenProp) {

    }

    @Override
    public void zoomPreview(SurfaceHolder holder, float screenProp) {

        CameraInterface.getInstance().doStartPreview(holder, screenProp);


        // Confirmation runs only after the preview has been restarted with the given holder and
        // proportion.
        machine.getModeManager().confirmState(1);

        machine.setState(machine.getPreviewState());
    }


    @Override
    public void onFocus(float x, float y,
                        CameraInterface.FocusCallback callback) {
    }
}
