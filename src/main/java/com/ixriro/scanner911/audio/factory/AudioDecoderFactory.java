/*
 * Builds an AudioDecoder from an FFmpeg wrapper, a shared file-access semaphore and buffer
 * settings, passing all four arguments unchanged to the decoder's constructor.
 */
package com.ixriro.scanner911.audio.factory;

import com.ixriro.scanner911.audio.AudioDecoder;
import com.ixriro.scanner911.audio.AudioFileAccessSemaphore;
import com.ixriro.scanner911.audio.FFmpegWrapper;

public class AudioDecoderFactory {

    public AudioDecoder create(FFmpegWrapper ffmpegFileWrapper, AudioFileAccessSemaphore fileAccessSemaphore, int bufferSize, int numberOfBuffers) {
        return new AudioDecoder(ffmpegFileWrapper, fileAccessSemaphore, bufferSize, numberOfBuffers);
    }
}
