/*
 * Creates an AudioPlayer for a stream address, passing the permalink and Android context
 * unchanged.
 */
package com.ixriro.scanner911.audio.factory;

import android.content.Context;

import com.ixriro.scanner911.audio.AudioPlayer;

public class AudioPlayerFactory {

    public AudioPlayer create(String permalink, Context context) {
        return new AudioPlayer(permalink, context);
    }
}
