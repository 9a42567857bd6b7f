/*
 * Holds one Android context and uses it for every AudioRequestTask it creates, attaching the
 * caller's listener to each new task before returning it.
 */
package com.ixriro.scanner911.audio.factory;

import android.content.Context;

import com.ixriro.scanner911.audio.AudioRequestTask;

public class AudioRequestTaskFactory {

    Context context;

    public AudioRequestTaskFactory(Context context) {
        this.context = context;
    }

    public AudioRequestTask create(AudioRequestTask.AudioRequestListener listener) {
        final AudioRequestTask audioRequestTask = new AudioRequestTask(context);
        audioRequestTask.setListener(listener);
        return audioRequestTask;
    }
}
