/*
 * Stand-in for OmRecorder (omrecorder, not served): a recorder that writes what its transport pulls
 * into a WAV file, on a thread of its own; stopping ends the pull and writes the WAV header.
 */
package omrecorder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

public final class OmRecorder {

    private OmRecorder() {
    }

    public static Recorder wav(PullTransport transport, File file) {
        return new WavRecorder(transport, file);
    }

    static final class WavRecorder implements Recorder {
        private final PullTransport transport;
        private final File file;
        private Thread thread;

        WavRecorder(PullTransport transport, File file) {
            this.transport = transport;
            this.file = file;
        }

        @Override
        public void startRecording() {
            thread = new Thread(() -> {
                try (OutputStream out = new FileOutputStream(file)) {
                    out.write(new byte[44]);
                    transport.start(out);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }, "OmRecorder");
            thread.start();
        }

        @Override
        public void stopRecording() {
            transport.stop();
            try {
                if (thread != null) thread.join();
                writeHeader();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        private void writeHeader() throws IOException {
            AudioRecordConfig config = transport.source().config();
            int channels = config.channels();
            int bytesPerSample = config.bytesPerSample();
            int rate = config.frequency();
            try (RandomAccessFile wav = new RandomAccessFile(file, "rw")) {
                int dataLength = (int) (wav.length() - 44);
                wav.seek(0);
                wav.writeBytes("RIFF");
                wav.writeInt(Integer.reverseBytes(36 + dataLength));
                wav.writeBytes("WAVEfmt ");
                wav.writeInt(Integer.reverseBytes(16));
                wav.writeShort(Short.reverseBytes((short) 1));
                wav.writeShort(Short.reverseBytes((short) channels));
                wav.writeInt(Integer.reverseBytes(rate));
                wav.writeInt(Integer.reverseBytes(rate * channels * bytesPerSample));
                wav.writeShort(Short.reverseBytes((short) (channels * bytesPerSample)));
                wav.writeShort(Short.reverseBytes((short) (8 * bytesPerSample)));
                wav.writeBytes("data");
                wav.writeInt(Integer.reverseBytes(dataLength));
            }
        }
    }
}
