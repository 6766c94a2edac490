/*
 * A capture state that hands control back to the machine's preview state on most requests, passing
 * 2 to the mode manager. capture resets mode 2 before switching. resumePreview restarts the camera
 * preview through the CameraInterface singleton and switches without touching the mode manager.
 * zoomPreview confirms mode 2 and switches. onZoom only logs and the remaining requests do
 * nothing.
 */
package camera.state;

import android.view.Surface;
import android.view.SurfaceHolder;

import com.cjt2325.cameralibrary.CameraInterface;

import util.Logger;

public class BorrowVideoState implements CaptureState {

    /**
     * Log tag used by onZoom.
     */
    private final String stateName = "BorrowVideoState";

    /**
     * The owning machine, used to reach the mode manager and the preview state and to change the
     * current state.
     */
    private CaptureStateMachine machine;

    public BorrowVideoState(CaptureStateMachine machine) {
        this.machine = machine;
    }

    @Override
    public void capture() {

        machine.getModeManager().resetState(
                2);

        // After the reset, the machine's later calls go to the preview state.
        machine.setState(machine.getPreviewState());
    }

    @Override
    public void pause() {
    }

    @Override
    public void resumePreview(SurfaceHolder holder, float screenProp) {

        // The preview restarts before the switch, so the preview state takes over with the camera
        // already previewing.
        CameraInterface.getInstance().doStartPreview(holder, screenProp);

        machine.setState(machine.getPreviewState());
    }

    @Override
    public void setSavePath(String path) {

    }

    @Override
    public void updateSurface(Surface surface, float screenProp) {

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

        // Unlike the picture state, no CameraInterface preview call runs before confirming; only the mode and
        // state change.
        machine.getModeManager().confirmState(2);

        machine.setState(machine.getPreviewState());
    }


    @Override
    public void onFocus(float x, float y,
                        CameraInterface.FocusCallback callback) {
    }
}
