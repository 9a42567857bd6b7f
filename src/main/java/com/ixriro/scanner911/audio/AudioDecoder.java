package com.ixriro.scanner911.audio;

import java.util.LinkedList;

/**
 * A thread that fills up to numberOfBuffers PCM buffers of bufferSize bytes from the wrapper,
 * holding the file access semaphore for each decode call. The output takes filled buffers and puts
 * them back once queued.
 */
public class AudioDecoder implements Runnable {

    /**
     * How long the thread waits when all buffers are filled or nothing more is stored yet.
     */
    private static final int WAIT_MILLISECONDS = 10;

    FFmpegWrapper wrapper;
    AudioFileAccessSemaphore semaphore;
    int bufferSize;
    private final LinkedList<byte[]> emptyBuffers = new LinkedList<byte[]>();
    private final LinkedList<byte[]> filledBuffers = new LinkedList<byte[]>();
    private Thread thread;
    private volatile boolean decoding;

    public AudioDecoder(FFmpegWrapper wrapper, AudioFileAccessSemaphore semaphore, int bufferSize, int numberOfBuffers) {
        this.wrapper = wrapper;
        this.semaphore = semaphore;
        this.bufferSize = bufferSize;
        for (int i = 0; i < numberOfBuffers; i++) {
            emptyBuffers.add(new byte[bufferSize]);
        }
    }

    public void startDecoding() {
        decoding = true;
        thread = new Thread(this, "AudioDecoder");
        thread.start();
    }

    /**
     * Returns once the thread has ended, so the caller may close the wrapper afterwards. An
     * interrupt also ends a wait for the semaphore.
     */
    public void stopDecoding() {
        decoding = false;
        thread.interrupt();
        try {
            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * The oldest filled buffer, or null while none is filled.
     */
    public synchronized byte[] takeBuffer() {
        return filledBuffers.poll();
    }

    public synchronized void putBuffer(byte[] buffer) {
        emptyBuffers.add(buffer);
    }

    public synchronized int numberOfFilledBuffers() {
        return filledBuffers.size();
    }

    private synchronized byte[] takeEmptyBuffer() {
        return emptyBuffers.poll();
    }

    /**
     * The wrapper's decode returns the buffer completely filled, or null (buffer untouched) while
     * not enough audio is stored; the buffer then goes back to wait for more.
     */
    @Override
    public void run() {
        try {
            while (decoding) {
                byte[] buffer = takeEmptyBuffer();
                if (buffer == null) {
                    Thread.sleep(WAIT_MILLISECONDS);
                    continue;
                }

                byte[] decoded;
                semaphore.acquire();
                try {
                    decoded = wrapper.decode(buffer, bufferSize);
                } finally {
                    semaphore.release();
                }

                synchronized (this) {
                    if (decoded != null) {
                        filledBuffers.add(decoded);
                    } else {
                        emptyBuffers.addFirst(buffer);
                    }
                }
                if (decoded == null) {
                    Thread.sleep(WAIT_MILLISECONDS);
                }
            }
        } catch (InterruptedException e) {
            // stopDecoding interrupted a wait
        }
    }
}
