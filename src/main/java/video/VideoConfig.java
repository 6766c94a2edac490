/*
 * Holds fixed video encoder settings, 320x240 dimensions and 15 frames per second, through the
 * single INSTANCE; the private constructor prevents any other instance.
 */
package video;

import io.agora.rtc.video.VideoEncoderConfiguration;

public final class VideoConfig {
    public static final VideoConfig INSTANCE = new VideoConfig();
    private static final VideoEncoderConfiguration.VideoDimensions videoDimensions = VideoEncoderConfiguration.VD_320x240;

    public final VideoEncoderConfiguration.VideoDimensions getVideoDimensions() {
        return videoDimensions;
    }

    private static final VideoEncoderConfiguration.FRAME_RATE frameRate = VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15;

    public final VideoEncoderConfiguration.FRAME_RATE getFrameRate() {
        return frameRate;
    }

    private VideoConfig() {
    }


}
