package com.ixriro.scanner911.audio;

import java.util.concurrent.Semaphore;

/**
 * One permit guarding the temp file between the parser's appends, seeks and the decoder thread.
 */
public class AudioFileAccessSemaphore {

    private final Semaphore semaphore = new Semaphore(1);

    public void acquire() throws InterruptedException {
        semaphore.acquire();
    }

    public void release() {
        semaphore.release();
    }
}
