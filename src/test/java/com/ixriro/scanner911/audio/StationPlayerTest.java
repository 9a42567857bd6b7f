/*
 * Each test starts a fresh app through play(), which taps Scanners, then a region, then a station,
 * and reads the front screen through host.top(). A listener registered before each test records
 * the last AudioTrack written to and the total bytes written; playFor() and assertTrackVolume()
 * read these. After each test the player service is stopped. Time passes only when the main looper
 * is idled, and background results are waited for with Host.await.
 */
package com.ixriro.scanner911.audio;

import static com.ixriro.scanner911.audio.AudioPlayer.AudioPlayerState.AUDIO_PLAYER_PAUSED;
import static com.ixriro.scanner911.audio.AudioPlayer.AudioPlayerState.AUDIO_PLAYER_PLAYING;
import static com.ixriro.scanner911.audio.AudioPlayer.AudioPlayerState.AUDIO_PLAYER_STOPPED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.media.AudioTrack;
import android.os.AsyncTask;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixriro.scanner911.Host;
import com.ixriro.scanner911.ui.stationplayer.StationPlayerActivity;
import com.ixriro.scanner911free.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A station tapped in the started app plays its stream through the real decoder into
 * Robolectric's AudioTrack: the player screen, the mini player of the lists and calls. AudioOutput
 * paces its writes by the clock, so playing time passes as the tests advance it.
 */
@RunWith(RobolectricTestRunner.class)
public class StationPlayerTest {

    /**
     * Set by play(). stopPlaying() uses it after every test, so each test must call play() first,
     * and all five do.
     */
    private Host host;
    /**
     * volatile, so that the listener's write is seen by the test thread's Host.await checks. It is
     * non-null only after the first write to a track.
     */
    private volatile AudioTrack track;
    /**
     * The total bytes handed to any track during the test. playFor measures from its value at the
     * start of each call.
     */
    private final AtomicLong written = new AtomicLong();

    @Before
    public void listenToTheTrack() {
        ShadowAudioTrack.addAudioDataListener((audioTrack, data, format) -> {
            track = audioTrack;
            written.addAndGet(data.length);
        });
    }

    @After
    public void stopPlaying() {
        host.playerService.stop();
    }

    @Test
    public void aStationPlaysLivePausesReplaysAndStops() {
        // The download waits until the player has been seen buffering
        List<Runnable> downloads = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(downloads::add);
        play("California", "Los Angeles Police Dispatch");
        // While the download is held in the list, the player cannot get past buffering, so this
        // state can be checked without a race.
        assertEquals("Buffering", text(R.id.SPPlayerState));
        ShadowPausedAsyncTask.overrideExecutor(null);
        // Once the override is cleared, the held downloads run on AsyncTask's serial executor and
        // the stream can start.
        downloads.forEach(AsyncTask.SERIAL_EXECUTOR::execute);
        awaitLive();

        host.click("Pause");
        assertEquals("Paused", text(R.id.SPPlayerState));
        host.click("Play");
        awaitLive();

        // Twelve seconds of play, passed in 24 half-second steps.
        playFor(12_000);
        // The stream's title of the clip's second loop
        assertEquals("LAPD Metro Division", text(R.id.SPAlphaTagView));
        host.click("-10s");
        playFor(500);
        // -10s moves back ten seconds, shown as the offset 00:10. The state is read after 500 ms
        // of play.
        assertEquals("Replaying 00:10 back", text(R.id.SPPlayerState));
        host.click("+10s");
        playFor(500);
        // +10s from ten seconds back returns to live.
        assertEquals("Streaming Live", text(R.id.SPPlayerState));
        // Dragged to its left end, the position slider goes back to the oldest second buffered
        drag(host.top().findViewById(R.id.saPositionSeekBar), 0);
        // The position is expected to be 0, within 0.1.
        assertEquals(0, host.playerService.getCurrentTime(), 0.1);

        host.click("Stop");
        // Stop empties the state text.
        assertEquals("", text(R.id.SPPlayerState));
        assertEquals(AUDIO_PLAYER_STOPPED, host.playerService.getState());
    }

    @Test
    public void theVolumeSliderAndPanningReachTheTrackBesideTheCodesPageAndTheAdOnAScreenRefreshedWhileShown() {
        Activity player = play("Texas", "Harris County Sheriff and Fire");
        WebView codes = player.findViewById(R.id.scWebView);
        // The codes view carries the station's own number in s, unlike the s=0 that MenuTest
        // expects from the dashboard.
        assertEquals("http://codes.example/redirectcodespage?s=4176", shadowOf(codes).getLastLoadedUrl());
        assertEquals(1, ((ViewGroup) player.findViewById(R.id.adview)).getChildCount());
        // track is set only by a write, so the volume checks first wait for audio to reach a
        // track.
        Host.await(() -> track != null);

        SeekBar volume = player.findViewById(R.id.saVolumeControl);
        // x is the middle of the slider's track between its paddings. For example, a width of 200
        // with paddings of 10 and 10 gives 10 + 180 / 2 = 100, which the test expects as progress
        // 50 and a gain of 0.5 on both sides.
        drag(volume, volume.getPaddingLeft() + (volume.getWidth() - volume.getPaddingLeft() - volume.getPaddingRight()) / 2f);
        assertEquals(50, volume.getProgress());
        assertTrackVolume(0.5f, 0.5f);
        View panning = player.findViewById(R.id.saPanningButton);
        // The first click sets the left gain to zero and the second click sets the right gain to
        // zero. Each time the other side keeps the slider's 0.5.
        panning.performClick();
        assertTrackVolume(0, 0.5f);
        panning.performClick();
        assertTrackVolume(0.5f, 0);

        shadowOf(player).clickMenuItem(R.id.menu_item_codes);
        host.follow();
        TextView state = player.findViewById(R.id.SPPlayerState);
        String shown = state.getText().toString();
        host.playerService.stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // With the codes screen in front, neither the stop nor a second of time may change the
        // text of the player screen behind it.
        assertEquals(shown, state.getText().toString());
        host.back();
        // Once the player is back in front, it shows the stopped state as an empty text.
        assertEquals("", state.getText().toString());
    }

    @Test
    public void aStationWithoutAStreamEndsInTheStreamFailedToast() {
        play("New York", "Buffalo Public Safety");

        // The toast appears only after the download and its retries have failed, as
        // AudioPlayerTest counts them, so the test waits for it.
        Host.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Audio stream failed", ShadowToast.getTextOfLatestToast());
        assertEquals(AUDIO_PLAYER_STOPPED, host.playerService.getState());
    }

    @Test
    public void theListsMiniPlayerShowsThePlayingPlaylistStationTogglesItAndOpensThePlayer() {
        // Its stream URL is a .pls playlist, whose stream address has a query
        play("Canada", "Toronto EMS");
        awaitLive();
        playFor(3000);
        assertEquals("Toronto EMS Dispatch", text(R.id.SPAlphaTagView));

        // back() returns the station list, whose mini player shows the station name and the
        // stream's title.
        Activity list = host.back();
        assertEquals("Toronto EMS", text(R.id.miniPlayerOverlayText));
        assertEquals("Toronto EMS Dispatch", text(R.id.miniPlayerAlphaTagTextView));
        View toggle = list.findViewById(R.id.miniPlayerPlayButton);
        // The pause is checked at once, while the resume is waited for.
        toggle.performClick();
        assertEquals(AUDIO_PLAYER_PAUSED, host.playerService.getState());
        toggle.performClick();
        Host.await(() -> host.playerService.getState() == AUDIO_PLAYER_PLAYING);
        // A screen that has left the front no longer hears from the service
        shadowOf(list).clickMenuItem(R.id.menu_item_codes);
        host.follow();
        // getListener() is null while the codes screen is in front. The back() below makes the
        // list the front screen again.
        assertNull(host.playerService.getListener());
        list = host.back();

        list.findViewById(R.id.miniPlayerOverlayText).performClick();
        // Tapping the station name in the mini player opens the player screen.
        assertTrue(host.follow() instanceof StationPlayerActivity);
        assertEquals("Toronto EMS", text(R.id.SPStationName));
        // A player opened without a station shows the service's
        Activity adopting = Robolectric.buildActivity(StationPlayerActivity.class).setup().get();
        Host.idle();
        assertEquals("Toronto EMS", ((TextView) adopting.findViewById(R.id.SPStationName)).getText().toString());
    }

    @Test
    public void anIncomingCallPausesAndItsEndResumesOnceButNotWhatTheUserPaused() {
        play("Florida", "Orlando Airport Operations");
        awaitLive();
        TelephonyManager telephony = (TelephonyManager) host.playerService.getSystemService(Context.TELEPHONY_SERVICE);
        ShadowTelephonyManager phone = shadowOf(telephony);

        phone.setCallState(TelephonyManager.CALL_STATE_RINGING, "555");
        Host.idle();
        // A ringing call pauses playback. The state is read after Host.idle().
        assertEquals("Paused", text(R.id.SPPlayerState));
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
        // The end of the call resumes playback, and the test waits for live.
        awaitLive();

        host.click("Pause");
        // After the user's own pause, a call that is answered and then ends must not resume
        // playback.
        phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
        Host.idle();
        assertEquals("Paused", text(R.id.SPPlayerState));
        // A second ringing call that ends must not resume it either, so a call's end resumes only
        // the pause the call itself made, and only once.
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING, "555");
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
        Host.idle();
        assertEquals("Paused", text(R.id.SPPlayerState));
    }

    /**
     * Taps the region, then the station, in the lists of the started app; the player shown plays.
     */
    private Activity play(String region, String station) {
        // Each call builds a new Host and stores it in the field, so every helper below works on
        // the app of the latest play().
        host = Host.start();
        host.launch();
        host.click("Scanners");
        host.follow();
        host.click(region);
        host.follow();
        host.click(station);
        return host.follow();
    }

    private String text(int id) {
        // Reads from whichever screen is in front, so the id must belong to the current screen.
        return ((TextView) host.top().findViewById(id)).getText().toString();
    }

    private void awaitLive() {
        Host.await(() -> text(R.id.SPPlayerState).equals("Streaming Live"));
    }

    /**
     * Lets the clock run in half seconds, each time waiting until the output has written as much
     * to the track, give or take a buffer of Robolectric's minimum size (1024 bytes).
     */
    private void playFor(int millis) {
        Host.await(() -> track != null);
        long start = written.get();
        // Two bytes per sample. For example, a 22050 Hz mono track gives 22050 * 1 * 2 = 44100
        // bytes per second.
        long bytesPerSecond = track.getSampleRate() * track.getChannelCount() * 2;
        for (int passed = 500; passed <= millis; passed += 500) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            // After passed ms of play, the track must hold at least that much audio beyond start,
            // less one minimum buffer. At 44100 bytes per second, the first step needs start +
            // 22050 - 1024 = start + 21026.
            long due = start + bytesPerSecond * passed / 1000 - 1024;
            Host.await(() -> written.get() >= due);
        }
    }

    /**
     * A user's drag of the slider's thumb to x.
     */
    private static void drag(SeekBar slider, float x) {
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // A down and an up at the same x, at the slider's mid height, make a tap that moves
            // the thumb there.
            slider.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, slider.getHeight() / 2f, 0));
        }
        Host.idle();
    }

    /**
     * AudioTrack keeps the gains that setStereoVolume gave it in PlayerBase's fields.
     */
    private void assertTrackVolume(float left, float right) {
        // The 0.001 tolerance allows for float rounding of the gains that were set.
        assertEquals(left, (float) ReflectionHelpers.getField(track, "mLeftVolume"), 0.001f);
        assertEquals(right, (float) ReflectionHelpers.getField(track, "mRightVolume"), 0.001f);
    }
}
