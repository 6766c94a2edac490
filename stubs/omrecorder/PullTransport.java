/*
 * Stand-in for OmRecorder's PullTransport (omrecorder, not served): pulls audio from a source on
 * the calling thread into a stream until stopped, telling a listener of each chunk.
 */
package omrecorder;

import android.media.AudioRecord;

import java.io.IOException;
import java.io.OutputStream;

public interface PullTransport {

    void start(OutputStream outputStream) throws IOException;

    void stop();

    PullableSource source();

    interface OnAudioChunkPulledListener {
        void onAudioChunkPulled(AudioChunk audioChunk);
    }

    class Default implements PullTransport {
        private final PullableSource source;
        private final OnAudioChunkPulledListener listener;
        private volatile boolean pull;

        public Default(PullableSource source, OnAudioChunkPulledListener listener) {
            this.source = source;
            this.listener = listener;
        }

        @Override
        public PullableSource source() {
            return source;
        }

        @Override
        public void start(OutputStream outputStream) throws IOException {
            AudioRecord audioRecord = source.preparedToBePulled();
            pull = true;
            byte[] buffer = new byte[Math.max(source.minimumBufferSize(), 2048)];
            try {
                while (pull) {
                    int read = audioRecord.read(buffer, 0, buffer.length);
                    if (read <= 0) break;
                    outputStream.write(buffer, 0, read);
                    if (listener != null) listener.onAudioChunkPulled(new AudioChunk(buffer, read));
                }
            } finally {
                audioRecord.stop();
                audioRecord.release();
            }
        }

        @Override
        public void stop() {
            pull = false;
        }
    }
}
