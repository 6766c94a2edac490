/*
 * Stand-in for OmRecorder's PullableSource (omrecorder, not served): an AudioRecord built from a
 * config, from which a transport pulls audio. NoiseSuppressor wraps a source and attaches Android's
 * noise suppressor to its recorder where the device has one.
 */
package omrecorder;

import android.media.AudioRecord;

public interface PullableSource {

    AudioRecordConfig config();

    int minimumBufferSize();

    /** Builds the AudioRecord and starts it. */
    AudioRecord preparedToBePulled();

    class Default implements PullableSource {
        private final AudioRecordConfig config;
        private final int minimumBufferSize;

        public Default(AudioRecordConfig config) {
            this.config = config;
            this.minimumBufferSize = AudioRecord.getMinBufferSize(config.frequency(),
                    config.channelPositionMask(), config.audioEncoding());
        }

        @Override
        public AudioRecordConfig config() {
            return config;
        }

        @Override
        public int minimumBufferSize() {
            return minimumBufferSize;
        }

        @Override
        public AudioRecord preparedToBePulled() {
            AudioRecord audioRecord = new AudioRecord(config.audioSource(), config.frequency(),
                    config.channelPositionMask(), config.audioEncoding(), Math.max(minimumBufferSize, 2048));
            audioRecord.startRecording();
            return audioRecord;
        }
    }

    class NoiseSuppressor implements PullableSource {
        private final PullableSource source;

        public NoiseSuppressor(PullableSource source) {
            this.source = source;
        }

        @Override
        public AudioRecordConfig config() {
            return source.config();
        }

        @Override
        public int minimumBufferSize() {
            return source.minimumBufferSize();
        }

        @Override
        public AudioRecord preparedToBePulled() {
            AudioRecord audioRecord = source.preparedToBePulled();
            if (android.media.audiofx.NoiseSuppressor.isAvailable()) {
                android.media.audiofx.NoiseSuppressor.create(audioRecord.getAudioSessionId());
            }
            return audioRecord;
        }
    }
}
