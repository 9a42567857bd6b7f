/*
 * Creates an AudioOutput for the given sample rate and channel count.
 */
package com.ixriro.scanner911.audio.factory;

import com.ixriro.scanner911.audio.AudioOutput;

public class AudioOutputFactory {

    public AudioOutput create(int sampleRate, int channels) {
        return new AudioOutput(sampleRate, channels);
    }
}
