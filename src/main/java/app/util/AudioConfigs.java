/*
 * Supplies the recording PullableSource: a wrapped basic source on a 12000 Hz record config, or on a
 * 44100 Hz one when building the first throws; INSTANCE exists only so the static create can reach
 * the private fallback.
 */
package app.util;

import omrecorder.AudioRecordConfig;
import omrecorder.PullableSource;

public final class AudioConfigs {

    public final static AudioConfigs INSTANCE = new AudioConfigs();

    private AudioConfigs() {
    }

    // falls back to a 44100 Hz config if the 12000 Hz one can't be built
    public final static PullableSource create() {
        try {
            return new PullableSource.NoiseSuppressor(new PullableSource.Default(new AudioRecordConfig.Default(1,2,16,12000)));
        } catch (Exception e) {
            return INSTANCE.createDefault();
        }
    }

    private final PullableSource createDefault() {
        return new PullableSource.NoiseSuppressor(new PullableSource.Default(new AudioRecordConfig.Default(1,2,16,44100)));
    }
}
