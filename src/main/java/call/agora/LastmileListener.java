/*
 * Callbacks for last-mile network quality ratings and probe results from the RTC engine.
 */
package call.agora;

import io.agora.rtc.IRtcEngineEventHandler;

public interface LastmileListener extends CallListener {
    void notifyLastmileQuality(int quality);
    void notifyLastmileProbe(IRtcEngineEventHandler.LastmileProbeResult result);
}
