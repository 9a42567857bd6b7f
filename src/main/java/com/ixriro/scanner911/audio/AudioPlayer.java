/*
 * Streams audio from a URL by saving it to a local file and playing that file while it is still
 * growing. A background AudioRequestTask feeds raw bytes to AudioDataParser, which passes audio
 * bytes to AudioStore's temp file and alpha tags to AudioAlphaTagBuffer, keyed by file offset.
 * FFmpegWrapper opens that file, and once enough seconds are buffered past the play position, an
 * AudioDecoder fills buffers that AudioOutput pulls through needsMoreData. Parsing and seeking
 * share fileAccessSemaphore, and stop, pause and the data callback are synchronized with each
 * other. Listener calls are posted through a Handler tied to the constructing thread.
 */
package com.ixriro.scanner911.audio;

import android.content.Context;
import android.os.Handler;

import com.ixriro.scanner911.audio.factory.AudioDecoderFactory;
import com.ixriro.scanner911.audio.factory.AudioOutputFactory;
import com.ixriro.scanner911.audio.factory.AudioRequestTaskFactory;
import com.ixriro.scanner911.utils.AndroidUtils;

import java.io.IOException;

public class AudioPlayer implements AudioOutput.AudioOutputListener, AudioRequestTask.AudioRequestListener, AudioDataParser.AudioDataParserListener {

    /**
     * Passed to the decoder factory as the buffer count; each buffer holds
     * audioOutput.getBufferSize() bytes, and getCurrentTime counts the filled ones as audio not
     * yet heard.
     */
    private static final int NUMBER_OF_BUFFERS = 8;
    /**
     * Limits how many times handleStoppedDownload restarts a download; play() resets the count to
     * zero.
     */
    private static final int MAXIMUM_NUMBER_OF_HTTP_RETRIES = 3;

    public static enum AudioPlayerPanning {
        AUDIO_PLAYER_PANNING_NONE,
        AUDIO_PLAYER_PANNING_LEFT,
        AUDIO_PLAYER_PANNING_RIGHT
    }

    public static enum AudioPlayerState {
        AUDIO_PLAYER_PLAYING,
        AUDIO_PLAYER_BUFFERING,
        AUDIO_PLAYER_STOPPED,
        AUDIO_PLAYER_PAUSED
    }

    public static interface AudioPlayerListener {
        public void audioPlayerAlphaTagChanged(AudioPlayer player, String alphaTag);
        public void audioPlayerStateChanged(AudioPlayer player, AudioPlayerState state);
        public void audioPlayerDownloadFailed(AudioPlayer player);
        public void audioPlayerOutOfDiskSpace(AudioPlayer player);
    }

    Context context;
    String url;
    AudioRequestTask audioRequestTask;
    AudioDataParser parser;
    AudioOutput audioOutput;
    AudioDecoder decoder;
    FFmpegWrapper ffMpegWrapper;
    AudioStore audioStore;
    AudioMaximumTimeCounter maximumTimeCounter;
    AudioFileAccessSemaphore fileAccessSemaphore;
    AudioAlphaTagBuffer alphaTagBuffer;
    Handler handler;

    AudioDecoderFactory audioDecoderFactory;
    AudioOutputFactory audioOutputFactory;
    AudioRequestTaskFactory audioRequestTaskFactory;
    private String alphaTag;
    String lastAlphaTag;
    AudioPlayerListener listener;
    AudioPlayerPanning panning;
    /**
     * Starting in STOPPED makes the first play() open the temp file and start a download.
     */
    AudioPlayerState state = AudioPlayerState.AUDIO_PLAYER_STOPPED;
    float volume = 1.0f;
    double cachedCurrentTime;
    double cachedMaximumTime;
    /**
     * Seconds of audio that must lie ahead of the play position before playback starts;
     * audioRequestDidReceiveData can raise it but nothing lowers it.
     */
    double requiredBufferTimeForPlayback = 10.0;
    int httpRequestRetryCount = 0;

    public AudioPlayer(String url, Context context) {
        this.context = context;
        audioDecoderFactory = new AudioDecoderFactory();
        audioOutputFactory = new AudioOutputFactory();
        audioRequestTaskFactory = new AudioRequestTaskFactory(context);
        audioStore = new AudioStore(context);
        ffMpegWrapper = new FFmpegWrapper();
        parser = new AudioDataParser();
        alphaTagBuffer = new AudioAlphaTagBuffer();
        maximumTimeCounter = new AudioMaximumTimeCounter();
        fileAccessSemaphore = new AudioFileAccessSemaphore();
        // A Handler made with no arguments uses the looper of the constructing thread, so every
        // listener callback runs there, even when the trigger came from the download thread.
        handler = new Handler();

        // The parser reports audio bytes and alpha tags back through didParseAudioData and
        // didParseAlphaTag.
        parser.setListener(this);
        panning = AudioPlayerPanning.AUDIO_PLAYER_PANNING_NONE;

        this.url = url;
    }

    /**
     * Does nothing while PLAYING or BUFFERING. From STOPPED it starts at once if the file already
     * holds requiredBufferTimeForPlayback seconds, otherwise it buffers. From PAUSED it buffers
     * when the position is within that margin of the end: with 30 s stored and a 10 s margin, a
     * position of 22 s rebuffers, but 15 s plays.
     */
    public void play() {
        if (state == AudioPlayerState.AUDIO_PLAYER_STOPPED) {
            // If the player was stopped then reinitialize the players current state
            httpRequestRetryCount = 0;
            if (!ffMpegWrapper.isOpen()) {
                ffMpegWrapper.open("file:" + audioStore.getPath());
            }

            if (!ffMpegWrapper.isOpen() || ffMpegWrapper.getMaximumTime() < requiredBufferTimeForPlayback) {
                setState(AudioPlayerState.AUDIO_PLAYER_BUFFERING);

                // Reusing an existing task keeps repeated play() calls from starting a second
                // download.
                if (audioRequestTask == null) {
                    audioRequestTask = audioRequestTaskFactory.create(this);
                    audioRequestTask.execute(url);
                }
            } else if (ffMpegWrapper.getMaximumTime() >= requiredBufferTimeForPlayback) {
                startPlayback();
            }
        } else if (state == AudioPlayerState.AUDIO_PLAYER_PAUSED) {
            httpRequestRetryCount = 0;
            if (getCurrentTime() >= ffMpegWrapper.getMaximumTime() - requiredBufferTimeForPlayback) {
                setState(AudioPlayerState.AUDIO_PLAYER_BUFFERING);

                if (audioRequestTask == null) {
                    audioRequestTask = audioRequestTaskFactory.create(this);
                }

                // pause() leaves the download running, so a task that is still streaming is not
                // executed again.
                if (!audioRequestTask.isDownloading()) {
                    audioRequestTask.execute(url);
                }
            } else {
                startPlayback();
            }
        }
    }

    /**
     * The state is set to STOPPED first, so a download finishing later makes handleStoppedDownload
     * skip its retry and rebuffer logic. The output and decoder are torn down before the wrapper
     * is closed and the temp file is deleted.
     * Synchronized with audioRequestDidReceiveData, so the download thread cannot start playback
     * again in the middle of a stop; pause() is synchronized for the same reason.
     */
    public synchronized void stop() {
        if (state == AudioPlayerState.AUDIO_PLAYER_STOPPED) {
            return;
        }

        setState(AudioPlayerState.AUDIO_PLAYER_STOPPED);

        if (audioRequestTask != null) {
            audioRequestTask.stop();
            audioRequestTask = null;
        }

        if (audioOutput != null) {
            audioOutput.stop();
            audioOutput.release();
            audioOutput = null;
        }

        if (decoder != null) {
            decoder.stopDecoding();
            decoder = null;
        }

        ffMpegWrapper.close();
        audioStore.reset();
        // The alpha tag buffer and counter hold values tied to the old file's offsets, so they are
        // cleared along with it, and the parser starts fresh for the next stream.
        maximumTimeCounter.reset();
        alphaTagBuffer.reset();
        parser.reset();
    }

    /**
     * Needs an open wrapper, because the output is sized from its sample rate and channel count.
     * The output and decoder are kept if they exist; after a pause only the decoder is missing, so
     * only that is rebuilt.
     */
    private void startPlayback() {
        if (audioOutput == null) {
            audioOutput = audioOutputFactory.create(ffMpegWrapper.getSampleRate(), ffMpegWrapper.getNumberOfChannels());
            audioOutput.setListener(this);
        }

        if (decoder == null) {
            decoder = audioDecoderFactory.create(ffMpegWrapper, fileAccessSemaphore, audioOutput.getBufferSize(), AudioPlayer.NUMBER_OF_BUFFERS);
            decoder.startDecoding();
        }

        setState(AudioPlayerState.AUDIO_PLAYER_PLAYING);
        audioOutput.play();

        // Applied after play() so a newly created output gets the current volume and panning.
        applyVolume();
    }

    /**
     * The output is stopped but not released so it can be restarted. The decoder is dropped
     * because its filled buffers lie ahead of the play position.
     */
    private void pausePlayback() {
        if (audioOutput != null) {
            audioOutput.stop();
        }

        if (decoder != null) {
            decoder.stopDecoding();
            decoder = null;
        }
    }

    /**
     * Assumes audioOutput exists, so it only follows a startPlayback; it has no effect while a
     * decoder is still running.
     */
    private void resumePlayback() {
        // Recreate the decoder and restart the audio output
        if (decoder == null) {
            decoder = audioDecoderFactory.create(ffMpegWrapper, fileAccessSemaphore, audioOutput.getBufferSize(), AudioPlayer.NUMBER_OF_BUFFERS);
            decoder.startDecoding();
            audioOutput.play();
        }
    }

    /**
     * The position is read before the decoder is dropped, because getCurrentTime subtracts the
     * queued buffers. If the wrapper has decoded to 40 s and 2 s are still queued, the seek goes
     * back to 38 s, so no audio is skipped on resume.
     */
    public synchronized void pause() {
        if (state == AudioPlayerState.AUDIO_PLAYER_PLAYING || state == AudioPlayerState.AUDIO_PLAYER_BUFFERING) {
            double currentTime = getCurrentTime();
            setState(AudioPlayerState.AUDIO_PLAYER_PAUSED);
            pausePlayback();
            // The state is already PAUSED here, so seek() neither tears down nor restarts
            // playback.
            seek(currentTime);
        }
    }

    /**
     * While PLAYING, the decoder is discarded, the wrapper seeks, and a new decoder refills from
     * the new position. In other states it only moves the wrapper.
     */
    public void seek(double seconds) {
        if (state == AudioPlayerState.AUDIO_PLAYER_PLAYING) {
            pausePlayback();
        }

        boolean seekSuccessful = false;
        // An interrupted acquire just loops, so this returns only after the seek has run while
        // holding the semaphore.
        while (!seekSuccessful) {
            try {
                fileAccessSemaphore.acquire();
                ffMpegWrapper.seekToTime(seconds);
                seekSuccessful = true;
                fileAccessSemaphore.release();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        if (state == AudioPlayerState.AUDIO_PLAYER_PLAYING) {
            resumePlayback();
        }
    }

    /**
     * Returns the audible position, which is the wrapper's decode position minus the audio still
     * queued. For example, 3 filled decoder buffers of 8192 bytes plus 16384 bytes in the output
     * while playing make 40960 bytes. With sampleRate 44100 and sampleSizeInBytes 4, that is 40960
     * / 176400 ≈ 0.232 s, so 12.5 s becomes about 12.268 s.
     */
    public double getCurrentTime() {
        if (ffMpegWrapper.isOpen() && audioOutput != null) {

            // Calculate the buffer size that is remaining in our queues
            double remainingBufferSize = 0;

            if (decoder != null) {
                remainingBufferSize += decoder.numberOfFilledBuffers() * audioOutput.getBufferSize();
            }

            // Output buffers are counted only while playing, since pausePlayback has stopped the
            // output.
            if (state == AudioPlayerState.AUDIO_PLAYER_PLAYING) {
                remainingBufferSize += audioOutput.getTotalBuffersSize();
            }

            // Convert the buffer size into a temporal displacement
            double remainingTimeDisplacement = remainingBufferSize / (audioOutput.sampleRate * audioOutput.sampleSizeInBytes);

            // Subtract the temporal displacement from the FFmpegWrapper's current time
            double currentTime = Math.max(0, ffMpegWrapper.getCurrentTime() - remainingTimeDisplacement);

            // If the current time is different than the cached value since the last time
            // update the cached maximum time
            if (currentTime != cachedCurrentTime) {
                // The maximum is recomputed only when the position has moved, which keeps repeated
                // polls cheap.
                calculateMaximumTime();
            }

            cachedCurrentTime = currentTime;

            // Return the result that is capped at the maximum time
            return Math.min(cachedMaximumTime, cachedCurrentTime);
        }

        // Before any output exists, the position reads as 0.
        return 0;
    }

    /**
     * While playing, a nonzero cached value is returned unchanged and is refreshed only through
     * getCurrentTime. Zero means it has not been calculated yet, so it is computed.
     */
    public double getMaximumTime() {
        // While playing, return the cached value once it has been calculated
        if (getState() == AudioPlayerState.AUDIO_PLAYER_PLAYING && cachedMaximumTime != 0) {
            return cachedMaximumTime;
        }

        calculateMaximumTime();
        return cachedMaximumTime;
    }

    private void calculateMaximumTime() {
        // Reset the cached value if nothing is open
        if (!ffMpegWrapper.isOpen()) {
            cachedMaximumTime = 0;
        }

        // Use the smaller value between the decoder's maximum time and the locally counted maximum time
        // such that the UI will not ever represent a time longer than it has actually downloaded.
        double wrapperMaximumTime = ffMpegWrapper.getMaximumTime();
        // The smaller of the two values wins: with 120 s seen by the wrapper and 95 s counted, 95
        // s is reported.
        cachedMaximumTime = Math.min(wrapperMaximumTime, maximumTimeCounter.getTotalTime());
    }

    /*********************************************************************************************
     * AudioOutputListener Methods
     *********************************************************************************************/
    public void didFinishPlayingAmountOfBytes(int amount) {
        // Report to the UI any change in alpha tag
        long currentPosition = ffMpegWrapper.getCurrentBytePosition();
        // Alpha tags are looked up by the decoder's byte position in the file. This matches the
        // file offsets that didParseAlphaTag stored them under.
        alphaTag = alphaTagBuffer.getAlphaTag(currentPosition);

        // lastAlphaTag suppresses repeats, so a tag is posted once per change instead of once per
        // played buffer.
        if (alphaTag != null && alphaTag.length() > 0 && !alphaTag.equals(lastAlphaTag)) {
            lastAlphaTag = alphaTag;
            handler.post(new AudioPlayerListenerAlphaTagChangedRunnable(this, alphaTag));
        }
    }
    public void failedToQueueAmountOfBytes(int amount) {
    }
    /**
     * The bufferSize argument is not used; the decoder's buffers were sized from the output's
     * buffer size when it was created.
     */
    public byte[] needsMoreData(int bufferSize) {
        return decoder.takeBuffer();
    }
    /**
     * After pause or stop has dropped the decoder, the returned buffer is simply not handed back.
     */
    public void queuedData(byte[] buffer) {
        if (decoder != null) {
            decoder.putBuffer(buffer);
        }
    }

    /*********************************************************************************************
     * AudioRequestListener Methods
     *********************************************************************************************/
    /**
     * Called when the audio request task receives more data.  This method is meant to be called from the background thread.
     * @param data Data that has been received
     * @param amount The amount of data that has been received
     */
    public synchronized void audioRequestDidReceiveData(byte[] data, int amount) {
        // Runs on the download thread. Parsing writes to the file that seek() also uses, so it
        // holds the same semaphore.
        try {
            fileAccessSemaphore.acquire();
            parser.parseData(data, amount);
            fileAccessSemaphore.release();

            // While not buffering, the received data only starts the maximum-time counter. While
            // buffering, each chunk checks whether enough is stored to begin playback.
            if (state != AudioPlayerState.AUDIO_PLAYER_BUFFERING) {
                // If we aren't buffering then update the maximum time counter
                maximumTimeCounter.setStarted();
            } else if (isReadyForPlayback()) {
                startPlayback();
                // The margin can grow to the gap between the wrapper's maximum and the reported
                // maximum. With the wrapper at 25 s and 11 s reported, the gap is 14 s, so a 10 s
                // margin becomes 14 s.
                requiredBufferTimeForPlayback = Math.max(bufferSizeInSeconds(), requiredBufferTimeForPlayback);
            }
        } catch (InterruptedException e) {
            // If we had a concurrency problem just try again
            audioRequestDidReceiveData(data, amount);
        }
    }

    private double bufferSizeInSeconds() {
        return ffMpegWrapper.getMaximumTime() - getMaximumTime();
    }

    /**
     * Tries to open the file if it is not open yet. It is ready when the stored seconds beyond the
     * position exceed the margin: 14 s stored at 3 s with a 10 s margin gives 11 > 10, so it is
     * ready.
     */
    private boolean isReadyForPlayback() {
        // Playback is ready if the bufferDuration is less than the amount of audio that has been buffered
        if (!ffMpegWrapper.isOpen()) {
            ffMpegWrapper.open(audioStore.getPath());
        }
        return ffMpegWrapper.isOpen() && ffMpegWrapper.getMaximumTime() - getCurrentTime() > requiredBufferTimeForPlayback;
    }

    private void handleStoppedDownload() {
        // Dropping the finished task lets the retry below, or a later play(), create a fresh one,
        // because an AsyncTask instance can run only once.
        audioRequestTask = null;
        // Cleared so the next connection's bytes are not parsed against the previous stream's
        // metadata position.
        parser.reset();

        if (state != AudioPlayerState.AUDIO_PLAYER_STOPPED) {
            // If the download ends while buffering, the player stops when nothing was stored.
            // Otherwise it pauses, so the audio already on disk can still be played.
            if (state == AudioPlayerState.AUDIO_PLAYER_BUFFERING) {
                if (audioStore.size == 0) {
                    stop();
                    maximumTimeCounter.setPaused();
                } else {
                    pause();
                    maximumTimeCounter.setPaused();
                }
            }

            if (AndroidUtils.isNetworkAvailable(context)) {
                maximumTimeCounter.setPaused();
                // With the limit at 3, failures with counts 0, 1 and 2 each retry. The next
                // failure posts audioPlayerDownloadFailed instead.
                if (httpRequestRetryCount < MAXIMUM_NUMBER_OF_HTTP_RETRIES) {
                    httpRequestRetryCount++;

                    audioRequestTask = audioRequestTaskFactory.create(this);
                    audioRequestTask.execute(url);

                    setState(AudioPlayerState.AUDIO_PLAYER_BUFFERING);
                } else {
                    handler.post(new AudioPlayerListenerDownloadFailedRunnable(this));
                }
            } else {
                handler.post(new AudioPlayerListenerDownloadFailedRunnable(this));
            }
        }
    }

    /**
     * Called when the audio request task finishes to indicate that there is no more data to receive.
     * This method is meant to be called from the main thread.
     */
    public void audioRequestDidFinish() {
        handleStoppedDownload();
    }

    public void audioRequestDidFail() {
        handleStoppedDownload();
    }

    /**
     * The interval is the number of audio bytes between metadata blocks, taken from the
     * icy-metaint header. A value of 0 means the stream carries no metadata.
     */
    public void audioRequestDidReceiveMetadataInterval(int metadataInterval) {
        parser.reset();
        parser.setAudioDataLength(metadataInterval);
        parser.setIncludesMetadata(metadataInterval > 0);
    }

    /*********************************************************************************************
     * Volume and Panning Functions
     *********************************************************************************************/
    private void applyVolume() {
        // Panning is done by muting one channel. Without an output this does nothing, and
        // startPlayback applies the stored values later.
        if (audioOutput != null) {
            switch (panning) {
                case AUDIO_PLAYER_PANNING_NONE:
                    audioOutput.setStereoVolume(volume, volume);
                    break;
                case AUDIO_PLAYER_PANNING_LEFT:
                    audioOutput.setStereoVolume(volume, 0);
                    break;
                case AUDIO_PLAYER_PANNING_RIGHT:
                    audioOutput.setStereoVolume(0, volume);
                    break;
            }
        }
    }

    public String getAlphaTag() {
        return alphaTag;
    }

    public float getVolume() {
        return volume;
    }

    public void setVolume(float volume) {
        this.volume = volume;
        applyVolume();
    }

    public AudioPlayerPanning getPanning() {
        return panning;
    }

    public void setPanning(AudioPlayerPanning panning) {
        this.panning = panning;
        applyVolume();
    }

    public AudioPlayerState getState() {
        return state;
    }

    /**
     * The field changes at once, but the listener hears about it later. The runnable reads
     * getState() when it runs, so two quick changes report the newest state twice.
     */
    private void setState(AudioPlayerState state) {
        this.state = state;
        handler.post(new AudioPlayerListenerStateChangedRunnable(this));
    }

    public void setListener(AudioPlayerListener listener) {
        this.listener = listener;
    }

    /*********************************************************************************************
     * AudioDataParserListener Methods
     *********************************************************************************************/

    public void didParseAudioData(byte[] audioData, int offset, int length) {
        try {
            // On any write IOException, the player stops and the listener is told that the disk is
            // out of space.
            audioStore.appendBytes(audioData, offset, length);
        } catch (IOException e) {
            stop();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    AudioPlayer.this.listener.audioPlayerOutOfDiskSpace(AudioPlayer.this);
                }
            });
        }
    }

    public void didParseAlphaTag(String alphaTag) {
        // The tag is keyed to the current file size, which is the offset where the audio following
        // it will be written.
        alphaTagBuffer.storeAlphaTag(alphaTag, audioStore.size);
    }

    /* Runnables and Classes Used for Communication Back to the Message Queue */
    class AudioPlayerListenerStateChangedRunnable implements Runnable {
        AudioPlayer player;
        AudioPlayerListenerStateChangedRunnable(AudioPlayer player) {
            this.player = player;
        }

        public void run() {
            player.listener.audioPlayerStateChanged(player, player.getState());
        }
    }

    /**
     * Unlike the state runnable, this captures the tag when it is posted, so each change is
     * reported with its own value.
     */
    class AudioPlayerListenerAlphaTagChangedRunnable implements Runnable {
        String alphaTag;
        AudioPlayer player;
        AudioPlayerListenerAlphaTagChangedRunnable(AudioPlayer player, String alphaTag) {
            this.player = player;
            this.alphaTag = alphaTag;
        }

        public void run() {
            player.listener.audioPlayerAlphaTagChanged(player, alphaTag);
        }
    }

    class AudioPlayerListenerDownloadFailedRunnable implements Runnable {
        AudioPlayer player;

        AudioPlayerListenerDownloadFailedRunnable(AudioPlayer player) {
            this.player = player;
        }

        public void run() {
            player.listener.audioPlayerDownloadFailed(player);
        }
    }
}
