/*
 * Runs station playback as a bound Android service: clients get the instance through the binder,
 * call play with a Station, and receive state, alpha-tag and error events through a single
 * listener. Each play stops any active AudioPlayer, records the station as last and recent,
 * creates a fresh player from the stream URL and reapplies the stored panning and volume. A
 * phone-state listener registered in onCreate pauses playback when a call rings and resumes it on
 * idle, and it is unregistered in onDestroy. Queries for state, time and alpha tag fall back to
 * stopped, zero or null when no player exists.
 */
package com.ixriro.scanner911.audio.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.ixriro.scanner911.audio.AudioPlayer;
import com.ixriro.scanner911.audio.factory.AudioPlayerFactory;
import com.ixriro.scanner911.data.preferences.SettingsService;
import com.ixriro.scanner911.guice.GuiceUtils;
import com.ixriro.scanner911.model.Station;

public class StationPlayerService extends Service implements AudioPlayer.AudioPlayerListener {

    /**
     * Panning choice offered to clients; adjustVolume maps left, center and right onto the
     * player's left, none and right panning.
     */
    public enum StationPlayerServicePanning {
        StationPlayerServicePanningLeft,
        StationPlayerServicePanningCenter,
        StationPlayerServicePanningRight
    }

    /**
     * Receives events forwarded from the current AudioPlayer; only one listener is held, and each
     * callback is skipped while it is null.
     */
    public interface StationPlayerServiceListener {
        void stationPlayerServiceStateChanged(StationPlayerService stationPlayerService);

        void stationPlayerServiceAlphaTagChanged(StationPlayerService stationPlayerService, String alphaTag);

        void stationPlayerServiceNetworkError(StationPlayerService stationPlayerService);

        void stationPlayerServiceOutOfDiskSpaceError(StationPlayerService stationPlayerService);
    }

    /**
     * Returned from onBind so bound clients can call the service instance directly.
     */
    public class StationPlayerServiceBinder extends Binder {
        public StationPlayerService getService() {
            return StationPlayerService.this;
        }
    }

    public static final double REWIND_LIMIT = 1800;
    /**
     * Static, so it outlives this service instance; holds -1 until the first play, then the id of
     * the most recently played station.
     */
    public static long lastStationId = -1;

    StationPlayerServiceBinder binder = new StationPlayerServiceBinder();
    StationPlayerServiceListener listener;
    AudioPlayerFactory audioPlayerFactory;
    AudioPlayer audioPlayer;
    private SettingsService settingsService;
    private Station station;
    private StationPlayerServicePanning panning;
    private float volume;
    private PhoneStateListener phoneStateListener;
    private TelephonyManager telephonyManager;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        audioPlayerFactory = GuiceUtils.getInstance(AudioPlayerFactory.class,this);
        settingsService = GuiceUtils.getInstance(SettingsService.class, this);
        panning = StationPlayerServicePanning.StationPlayerServicePanningCenter;
        volume = 1.0f;
        // Created once per service; it calls getState, pause and resume on this service, so it
        // always acts on whichever player is current.
        phoneStateListener = new PhoneStateListener() {
            // True only when ringing interrupted playing or buffering audio, so the return to idle
            // resumes only playback the call paused, once.
            private boolean pausedPlayback = false;

            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                if (state == TelephonyManager.CALL_STATE_RINGING) {
                    //Incoming call: Pause music
                    AudioPlayer.AudioPlayerState playerState = getState();
                    // Example: a call rings while buffering, so pausedPlayback becomes true and
                    // the player pauses; on idle the flag is reset and resume restarts it. A ring
                    // while paused or stopped leaves the flag false, so idle starts nothing.
                    if (playerState == AudioPlayer.AudioPlayerState.AUDIO_PLAYER_PLAYING || playerState == AudioPlayer.AudioPlayerState.AUDIO_PLAYER_BUFFERING) {
                       pausedPlayback = true;
                       pause();
                    } else {
                        pausedPlayback = false;
                    }
                } else if (state == TelephonyManager.CALL_STATE_IDLE) {
                    //Not in call: Play music
                    if (pausedPlayback) {
                        pausedPlayback = false;
                        resume();
                    }
                }
                super.onCallStateChanged(state, incomingNumber);
            }
        };

        telephonyManager = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
        // The null check skips call-state handling when no telephony service is returned.
        if (telephonyManager != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    @Override
    public void onDestroy() {
        if (audioPlayer != null) {
            audioPlayer.stop();
            audioPlayer = null;
        }
        super.onDestroy();
        if (telephonyManager != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
    }

    public StationPlayerServiceListener getListener() {
        return listener;
    }

    public void setListener(StationPlayerServiceListener listener) {
        this.listener = listener;
    }

    /**
     * Reports stopped whenever no player exists, which is also the case after stop clears the
     * field.
     */
    public AudioPlayer.AudioPlayerState getState() {
        if (audioPlayer != null) {
            return audioPlayer.getState();
        } else {
            return AudioPlayer.AudioPlayerState.AUDIO_PLAYER_STOPPED;
        }
    }

    public void resume() {
        if (audioPlayer != null) {
            AudioPlayer.AudioPlayerState state = audioPlayer.getState();
            // Only a paused player is restarted; any other state is left as it is, and nothing
            // happens without a player.
            if (state == AudioPlayer.AudioPlayerState.AUDIO_PLAYER_PAUSED) {
                audioPlayer.play();
            }
        }
    }

    public void play(Station newStation) {
        // If we are playing, stop
        if (getState() != AudioPlayer.AudioPlayerState.AUDIO_PLAYER_STOPPED) {
            stop();
        }

        // Create the player for the station's stream
        lastStationId = newStation.getStationId();
        station = newStation;
        // The station id is added to the recent list in settings on every play, including a replay
        // of the same station.
        settingsService.addRecent(station.getStationId());
        audioPlayer = audioPlayerFactory.create(station.getStreamUrl(), this);

        // The listener is attached before play so events raised from the start of playback reach
        // this service.
        audioPlayer.setListener(this);

        audioPlayer.play();
        // The new player gets the stored panning and volume here, so settings chosen before or
        // between stations carry over.
        adjustVolume();
    }

    public void stop() {
        if (audioPlayer != null) {
            audioPlayer.stop();
            audioPlayer = null;
        }
    }

    public void pause() {
        if (audioPlayer != null) {
            audioPlayer.pause();
        }
    }
    // AudioPlayerListener

    @Override
    public void audioPlayerDownloadFailed(AudioPlayer audioPlayer) {
        // Each AudioPlayer callback is forwarded with this service in place of the player, and
        // dropped while no listener is set.
        if (listener != null)
            listener.stationPlayerServiceNetworkError(this);
    }

    @Override
    public void audioPlayerOutOfDiskSpace(AudioPlayer audioPlayer) {
        if (listener != null)
            listener.stationPlayerServiceOutOfDiskSpaceError(this);
    }

    @Override
    public void audioPlayerStateChanged(AudioPlayer audioPlayer, AudioPlayer.AudioPlayerState state) {
        if (listener != null)
            listener.stationPlayerServiceStateChanged(this);
    }

    @Override
    public void audioPlayerAlphaTagChanged(AudioPlayer audioPlayer, String alphaTag) {
        if (listener != null)
            listener.stationPlayerServiceAlphaTagChanged(this, alphaTag);
    }

    public String getAlphaTag() {
        if (audioPlayer == null) {
            return null;
        } else {
            return audioPlayer.getAlphaTag();
        }
    }

    public Station getStation() {
        return station;
    }

    public double getMaximumTime() {
        if (audioPlayer == null)
            return 0.0;
        return audioPlayer.getMaximumTime();
    }

    public double getCurrentTime() {
        if (audioPlayer == null)
            return 0.0;
        return audioPlayer.getCurrentTime();
    }

    public void seek(double seekTime) {
        // A seek with no player is ignored.
        if (audioPlayer != null)
            audioPlayer.seek(seekTime);
    }

    private void adjustVolume() {
        // Sets panning, then volume, on the current player; with no player the values stay stored
        // until play calls this again. A null panning matches no branch, so nothing is applied.
        if (audioPlayer != null) {
            if (panning == StationPlayerServicePanning.StationPlayerServicePanningLeft) {
                audioPlayer.setPanning(AudioPlayer.AudioPlayerPanning.AUDIO_PLAYER_PANNING_LEFT);
                audioPlayer.setVolume(volume);
            } else if (panning == StationPlayerServicePanning.StationPlayerServicePanningCenter) {
                audioPlayer.setPanning(AudioPlayer.AudioPlayerPanning.AUDIO_PLAYER_PANNING_NONE);
                audioPlayer.setVolume(volume);
            } else if (panning == StationPlayerServicePanning.StationPlayerServicePanningRight) {
                audioPlayer.setPanning(AudioPlayer.AudioPlayerPanning.AUDIO_PLAYER_PANNING_RIGHT);
                audioPlayer.setVolume(volume);
            }
        }
    }

    public StationPlayerServicePanning getPanning() {
        return panning;
    }

    public void setPanning(StationPlayerServicePanning panning) {
        // The choice is stored even with no player, so the next play applies it.
        this.panning = panning;
        this.adjustVolume();
    }

    public float getVolume() {
        return volume;
    }

    public void setVolume(float volume) {
        this.volume = volume;
        this.adjustVolume();
    }
}
