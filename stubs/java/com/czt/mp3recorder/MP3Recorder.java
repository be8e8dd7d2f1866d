// Stand-in for the MP3 recorder library (com.czt.mp3recorder), i.e. for a microphone device.
// No MP3 encoder is available, so the recording is written as 16 kHz mono 16-bit PCM in a WAV
// container (which MediaPlayer plays whatever the file is called). Sound comes from
// android.media.AudioRecord when the microphone can be opened; otherwise (no device, no
// permission, no data) silence is written in real time while "recording". getVolume() is the RMS
// level of the last 100 ms block, 0 for silence.
package com.czt.mp3recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;

public class MP3Recorder {

    private static final int SAMPLE_RATE = 16000;
    private static final int HEADER_SIZE = 44;

    private final File file;
    private volatile boolean recording;
    private volatile int volume;
    private Thread thread;

    public MP3Recorder(File file) {
        this.file = file;
    }

    /** Creates (or empties) the file and starts writing audio into it on a background thread. */
    public void start() throws IOException {
        if (recording) {
            return;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        final RandomAccessFile out = new RandomAccessFile(file, "rw");
        out.setLength(0);
        out.write(new byte[HEADER_SIZE]); // filled in when recording ends
        final AudioRecord mic = openMicrophone();
        recording = true;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                record(out, mic);
            }
        }, "MP3Recorder");
        thread.start();
    }

    /** Stops recording and waits until the file is complete. */
    public void stop() {
        recording = false;
        Thread t = thread;
        thread = null;
        if (t != null) {
            try {
                t.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        volume = 0;
    }

    /** RMS amplitude (0..32767) of the most recent block, 0 when silent or not recording. */
    public int getVolume() {
        return volume;
    }

    private static AudioRecord openMicrophone() {
        try {
            int min = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);
            if (min <= 0) {
                return null;
            }
            AudioRecord rec = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, Math.max(min, SAMPLE_RATE / 5));
            if (rec.getState() != AudioRecord.STATE_INITIALIZED) {
                rec.release();
                return null;
            }
            rec.startRecording();
            if (rec.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                rec.release();
                return null;
            }
            return rec;
        } catch (RuntimeException e) { // includes SecurityException without RECORD_AUDIO
            return null;
        }
    }

    private void record(RandomAccessFile out, AudioRecord mic) {
        short[] samples = new short[SAMPLE_RATE / 10]; // 100 ms
        byte[] bytes = new byte[samples.length * 2];
        long dataLength = 0;
        long startTime = System.currentTimeMillis();
        try {
            while (recording) {
                int n = 0;
                if (mic != null) {
                    n = mic.read(samples, 0, samples.length);
                    if (n <= 0) { // the microphone gives nothing: go on with silence
                        release(mic);
                        mic = null;
                    }
                }
                if (mic == null) {
                    n = samples.length;
                    Arrays.fill(samples, (short) 0);
                }
                long sum = 0;
                for (int i = 0; i < n; i++) {
                    sum += (long) samples[i] * samples[i];
                    bytes[2 * i] = (byte) samples[i];
                    bytes[2 * i + 1] = (byte) (samples[i] >> 8);
                }
                volume = (int) Math.sqrt((double) sum / n);
                out.write(bytes, 0, n * 2);
                dataLength += n * 2;
                // Never run ahead of real time (a source that answers without waiting would
                // otherwise fill the file as fast as it can be written).
                long ahead = dataLength * 1000 / (SAMPLE_RATE * 2) - (System.currentTimeMillis() - startTime);
                if (ahead > 0) {
                    Thread.sleep(ahead);
                }
            }
        } catch (IOException e) {
            recording = false;
        } catch (InterruptedException e) {
            recording = false;
        } finally {
            release(mic);
            volume = 0;
            try {
                writeWavHeader(out, dataLength);
                out.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static void release(AudioRecord mic) {
        if (mic == null) {
            return;
        }
        try {
            mic.stop();
        } catch (IllegalStateException ignored) {
        }
        mic.release();
    }

    private static void writeWavHeader(RandomAccessFile out, long dataLength) throws IOException {
        int byteRate = SAMPLE_RATE * 2;
        out.seek(0);
        out.writeBytes("RIFF");
        out.writeInt(Integer.reverseBytes((int) (36 + dataLength)));
        out.writeBytes("WAVE");
        out.writeBytes("fmt ");
        out.writeInt(Integer.reverseBytes(16));          // fmt chunk size
        out.writeShort(Short.reverseBytes((short) 1));   // PCM
        out.writeShort(Short.reverseBytes((short) 1));   // mono
        out.writeInt(Integer.reverseBytes(SAMPLE_RATE));
        out.writeInt(Integer.reverseBytes(byteRate));
        out.writeShort(Short.reverseBytes((short) 2));   // block align
        out.writeShort(Short.reverseBytes((short) 16));  // bits per sample
        out.writeBytes("data");
        out.writeInt(Integer.reverseBytes((int) dataLength));
    }
}
