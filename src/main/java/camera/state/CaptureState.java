/*
 * Operations a capture state must handle, covering preview restarts, capture, recording, zoom and
 * focus. The machine and each concrete state implement it, so every call can be forwarded to
 * whichever state is active.
 */
package camera.state;

import android.view.Surface;
import android.view.SurfaceHolder;

import com.cjt2325.cameralibrary.CameraInterface;

public interface CaptureState {

    void capture();

    void pause();

    void resumePreview(SurfaceHolder holder, float v);

    void setSavePath(String path);

    void updateSurface(Surface s,float prop);

    void onZoom(float zoom, int type);

    void onRecordStatus(boolean first, long milliSecondInterval);

    void startRecord(SurfaceHolder holder, float v);

    void zoomPreview(SurfaceHolder holder, float v);

    void onFocus(float x, float y,
                 CameraInterface.FocusCallback callback);
}
