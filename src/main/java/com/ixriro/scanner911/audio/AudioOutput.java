package com.ixriro.scanner911.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.SystemClock;

import com.ixriro.scanner911.time.TimeService;

/**
 * Plays 16-bit PCM through an AudioTrack in stream mode. While playing, a thread asks the listener
 * for buffers of getBufferSize() bytes, writes them and hands them back.
 */
public class AudioOutput implements Runnable {

    public static interface AudioOutputListener {
        public void didFinishPlayingAmountOfBytes(int amount);
        public void failedToQueueAmountOfBytes(int amount);
        public byte[] needsMoreData(int bufferSize);
        public void queuedData(byte[] buffer);
    }

    /**
     * The track holds this many buffers of getBufferSize() bytes.
     */
    private static final int NUMBER_OF_TRACK_BUFFERS = 4;
    /**
     * How long the thread waits while no data is ready or the track is full.
     */
    private static final int WAIT_MILLISECONDS = 10;

    public int sampleRate;
    /**
     * Bytes per frame: 2 bytes per sample for each channel.
     */
    public int sampleSizeInBytes;
    AudioTrack audioTrack;
    AudioOutputListener listener;
    private int bufferSize;
    private Thread thread;
    private volatile boolean playing;
    // Since play(), for pacing the writes by the clock
    private long startTime;
    private long bytesWritten;

    public AudioOutput(int sampleRate, int channels) {
        this.sampleRate = sampleRate;
        sampleSizeInBytes = channels * 2;

        int channelConfig = channels == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
        bufferSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT, getTotalBuffersSize(), AudioTrack.MODE_STREAM);
    }

    public void setListener(AudioOutputListener listener) {
        this.listener = listener;
    }

    public int getBufferSize() {
        return bufferSize;
    }

    /**
     * The size of the track's own buffer, which is written ahead of what is audible.
     */
    public int getTotalBuffersSize() {
        return bufferSize * NUMBER_OF_TRACK_BUFFERS;
    }

    /**
     * Has no effect while playing.
     */
    public synchronized void play() {
        if (thread == null) {
            audioTrack.play();
            playing = true;
            startTime = SystemClock.elapsedRealtime();
            bytesWritten = 0;
            thread = new Thread(this, "AudioOutput");
            thread.start();
        }
    }

    /**
     * Drops what the track still holds and returns once the thread has ended, so the listener gets
     * no more calls afterwards.
     */
    public synchronized void stop() {
        playing = false;
        // Pausing also ends a write that blocks
        audioTrack.pause();
        if (thread != null) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            thread = null;
        }
        audioTrack.flush();
    }

    public void release() {
        audioTrack.release();
    }

    public void setStereoVolume(float left, float right) {
        audioTrack.setStereoVolume(left, right);
    }

    /**
     * Writes at most a track's worth ahead of the time played since play(). A device's track also
     * blocks the write until it has room; this keeps the pace where a track takes everything at
     * once.
     */
    @Override
    public void run() {
        try {
            while (playing) {
                long playedBytes = (SystemClock.elapsedRealtime() - startTime) * sampleRate / TimeService.MILISECONDS_IN_SECOND * sampleSizeInBytes;

                byte[] buffer = null;
                if (bytesWritten + bufferSize <= playedBytes + getTotalBuffersSize()) {
                    buffer = listener.needsMoreData(bufferSize);
                }
                if (buffer == null) {
                    Thread.sleep(WAIT_MILLISECONDS);
                    continue;
                }

                int written = audioTrack.write(buffer, 0, buffer.length);
                listener.queuedData(buffer);
                if (written < buffer.length) {
                    listener.failedToQueueAmountOfBytes(buffer.length - Math.max(written, 0));
                }
                if (written > 0) {
                    bytesWritten += written;
                    listener.didFinishPlayingAmountOfBytes(written);
                }
            }
        } catch (InterruptedException e) {
            // Not interrupted by this class; the thread just ends
        }
    }
}
