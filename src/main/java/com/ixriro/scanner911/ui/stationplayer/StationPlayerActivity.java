/*
 * Drives the station player screen, which plays a station through a background service and shows
 * its state, instant replay position, volume, panning and alpha tag, along with a web page of
 * codes for the station. onCreate wires up the views. onResume starts and binds the service. When
 * the connection arrives, the activity settles which station should play, registers itself as the
 * service listener and starts a 500 ms refresh loop that calls adjustUI. onPause undoes this: it
 * clears the listener, removes the loop and unbinds. The playerService field is null until the
 * connection arrives and after a disconnect, and most controls do nothing while it is null.
 */
package com.ixriro.scanner911.ui.stationplayer;

import static com.ixriro.scanner911.audio.AudioPlayer.AudioPlayerState.AUDIO_PLAYER_BUFFERING;
import static com.ixriro.scanner911.audio.AudioPlayer.AudioPlayerState.AUDIO_PLAYER_PAUSED;
import static com.ixriro.scanner911.audio.AudioPlayer.AudioPlayerState.AUDIO_PLAYER_PLAYING;
import static com.ixriro.scanner911.audio.AudioPlayer.AudioPlayerState.AUDIO_PLAYER_STOPPED;
import static com.ixriro.scanner911.audio.service.StationPlayerService.StationPlayerServicePanning.StationPlayerServicePanningCenter;
import static com.ixriro.scanner911.audio.service.StationPlayerService.StationPlayerServicePanning.StationPlayerServicePanningLeft;
import static com.ixriro.scanner911.audio.service.StationPlayerService.StationPlayerServicePanning.StationPlayerServicePanningRight;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.mopub.mobileads.MoPubView;
import com.ixriro.scanner911.audio.AudioPlayer.AudioPlayerState;
import com.ixriro.scanner911.audio.service.StationPlayerService;
import com.ixriro.scanner911.audio.service.StationPlayerService.StationPlayerServiceBinder;
import com.ixriro.scanner911.audio.service.StationPlayerService.StationPlayerServiceListener;
import com.ixriro.scanner911.audio.service.StationPlayerService.StationPlayerServicePanning;
import com.ixriro.scanner911.data.preferences.ConfigurationService;
import com.ixriro.scanner911.data.preferences.SettingsService;
import com.ixriro.scanner911.guice.GuiceUtils;
import com.ixriro.scanner911.model.Station;
import com.ixriro.scanner911.time.TimeService;
import com.ixriro.scanner911.ui.base.DefaultMenuActivity;
import com.ixriro.scanner911.utils.AndroidUtils;
import com.ixriro.scanner911.utils.UIUtils;
import com.ixriro.scanner911free.R;

/**
 * Receives state, alpha tag and error callbacks from the service once onServiceConnected registers
 * it through setListener; the radio group callback has an empty body.
 */
public class StationPlayerActivity extends DefaultMenuActivity implements
        StationPlayerServiceListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Range of the background progress bar, which is two buffer lengths of sliderMaxBufferSize
     * each, so the shaded band can slide across it.
     */
    private static final int sliderMaxValue = 2000;

    /**
     * Range of the position seek bar; the maximum is the live end and 0 is the oldest replayable
     * second.
     */
    private static final int seekBarMaxValue = 1000;
    /**
     * Divisor between volume slider progress and service volume, so progress 50 maps to 0.5 and
     * back.
     */
    public static final float MAX_SLIDER_VOLUME = 100.0f;
    private static final double sliderMaxBufferSize = 1000;
    private static final double sliderMaxOffset = 1000;
    /**
     * Seconds moved by each back or forward tap.
     */
    private static final double instantReplayStepInSeconds = 10.0;
    private Station currentStation;
    private StationPlayerService playerService;
    SeekBar positionSeekBar;
    SeekBar volumeSeekBar;
    ProgressBar positionBackground;
    ImageButton panningButton;
    Handler handler;
    /**
     * True while a finger drags the position thumb, so the seek is applied once on release instead
     * of on every progress step.
     */
    boolean positionSeekBarTouched = false;
    private SettingsService settingsService;

    /**
     * Key under which StationPlayerActivityIntentFactory stores the serializable Station.
     */
    public static final String INTENT_EXTRA_STATION = "currentStation";
    private ServiceConnection playerServiceConnection;
    TextView playerStateTextView;
    TextView stationNameTextView;
    TextView alphaTagTextView;
    Button playButton;
    Button stopButton;
    Button pauseButton;
    private UiUpdateTimerRunnable uiUpdateTimer;
    private WebView codesWebView;
    private Typeface digital7Font;
    MoPubView mAdView;

    ConfigurationService configurationService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_station_player);
        settingsService = GuiceUtils.getInstance(SettingsService.class, this);
        configurationService = GuiceUtils.getInstance(ConfigurationService.class, this);

        handler = new Handler();
        uiUpdateTimer = new UiUpdateTimerRunnable();
        // This is null when the activity is launched without the extra; onServiceConnected then
        // takes the service's station.
        currentStation = (Station) getIntent().getSerializableExtra(INTENT_EXTRA_STATION);

        positionSeekBar = (SeekBar) findViewById(R.id.saPositionSeekBar);
        positionSeekBar.setOnSeekBarChangeListener(positionSeekBarChangeListener);
        volumeSeekBar = (SeekBar) findViewById(R.id.saVolumeControl);
        volumeSeekBar.setOnSeekBarChangeListener(volumeSeekBarChangeListener);

        positionBackground = (ProgressBar) findViewById(R.id.saPositionProgressBar);
        positionBackground.setIndeterminate(false);
        playerStateTextView = (TextView) findViewById(R.id.SPPlayerState);
        stationNameTextView = (TextView) findViewById(R.id.SPStationName);
        alphaTagTextView = (TextView) findViewById(R.id.SPAlphaTagView);
        panningButton = (ImageButton) findViewById(R.id.saPanningButton);

        // The font is loaded once from assets and shared by the three text views below.
        this.digital7Font = Typeface.createFromAsset(this.getAssets(),
                "fonts/digital-7.ttf");

        stationNameTextView.setTypeface(digital7Font);
        alphaTagTextView.setTypeface(digital7Font);
        playerStateTextView.setTypeface(digital7Font);

        playButton = (Button) findViewById(R.id.saPlayButton);
        stopButton = (Button) findViewById(R.id.saStopButton);
        pauseButton = (Button) findViewById(R.id.saPauseButton);

        // The background bar runs 0 to 2000 while the seek bar runs 0 to 1000;
        // setupProgressBarPosition lays the seek bar over just the shaded band, so its 1000 steps
        // cover one buffer length.
        positionBackground.setMax(sliderMaxValue);
        positionBackground.setProgress(0);
        positionBackground.setSecondaryProgress(0);
        positionSeekBar.setMax(seekBarMaxValue);

        this.codesWebView = (WebView) findViewById(R.id.scWebView);
        this.codesWebView.setBackgroundColor(Color.BLACK);
        this.codesWebView.setWebViewClient(new WebViewClient() {

            // Remembers the last page that began loading, so the error page can link back to it.
            String url;

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                this.url = url;
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                codesWebView.stopLoading();
                codesWebView.loadUrl(url);
                return false;
            }

            // Replaces the failed page with a single link to the last started URL, so tapping it
            // retries the load.
            public void onReceivedError(WebView view, int errorCode, String description,
                                        String failingUrl) {

                String failedHtml = "<html><body><a href=" + url
                        + ">Connection error, tap here to reload</a></body></html>";
                view.loadData(failedHtml, "text/html", "UTF-8");
            }
        });
        // Without a station extra the activity adopts the service's station, the one last played.
        String url = "http://codes.example/redirectcodespage?s=" + (currentStation != null ? currentStation.getStationId() : StationPlayerService.lastStationId);
        this.codesWebView.loadUrl(url);

        // Ads load only in the free build; otherwise the view is removed from the layout.
        mAdView = (MoPubView) findViewById(R.id.adview);
        if (ConfigurationService.FREE_VERSION) {
            mAdView.setAdUnitId(configurationService.getMoPubUnitId());
            mAdView.loadAd();
        } else {
            mAdView.setVisibility(View.GONE);
        }

        // The service is not bound yet here, so both background progress values are zero and the
        // seek thumb is put at its maximum.
        setupProgressBarPosition();
    }

    @Override
    protected void onDestroy() {
        // Removing the pending refresh keeps the runnable from firing against a destroyed
        // activity.
        handler.removeCallbacks(uiUpdateTimer);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starting the service before binding keeps it alive after onPause unbinds, so playback
        // continues off screen. Each resume binds with a fresh connection object, and onPause
        // unbinds that same object.
        Intent i = new Intent(this, StationPlayerService.class);
        startService(i);
        playerServiceConnection = new StationPlayerServiceConnection();
        bindService(i, playerServiceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onPause() {
        if (playerService != null) {
            // The listener is cleared first so service callbacks stop reaching a paused activity.
            playerService.setListener(null);
        }
        // The refresh loop stops while the screen is away; the next connection restarts it.
        handler.removeCallbacks(uiUpdateTimer);
        unbindService(playerServiceConnection);
        super.onPause();
    }

    private void startPlayback() {
        if (playerService != null) {
            playerService.play(currentStation);
        }
    }

    private void stopPlayback() {
        if (playerService != null) {
            playerService.stop();
            // sliderMaxValue / 2 is 1000, the seek bar's maximum, so the thumb returns to the live
            // end.
            positionSeekBar.setProgress(sliderMaxValue / 2);
        }
    }

    private boolean isPaused() {
        return playerService != null
                && playerService.getState() == AudioPlayerState.AUDIO_PLAYER_PAUSED;
    }

    /**
     * A stopped player restarts currentStation from the beginning; in any other state the service
     * is only resumed.
     */
    public void playClicked(View button) {

        if (playerService != null) {
            if (playerService.getState() ==
                    AudioPlayerState.AUDIO_PLAYER_STOPPED) {
                startPlayback();
            } else {
                playerService.resume();
            }
        }
    }

    public void stopClicked(View button) {
        stopPlayback();
    }

    public void pauseClicked(View button) {
        if (playerService != null) {
            playerService.pause();
        }
    }

    public void backClicked(View button) {
        if (playerService != null) {
            // Clamped at zero: a current time of 4 seconds seeks to 0, not to -6.
            double timeToSeek = Math.max(0, playerService.getCurrentTime() - instantReplayStepInSeconds);
            playerService.seek(timeToSeek);
        }
    }

    public void forwardClicked(View button) {
        if (playerService != null) {
            // Clamped at the newest recorded time: current 95 with maximum 100 seeks to 100.
            double timeToSeek = Math.min(playerService.getMaximumTime(), playerService.getCurrentTime() + instantReplayStepInSeconds);
            playerService.seek(timeToSeek);
        }
    }

    public double getCurrentInstantReplayPositionInSeconds() {
        // Returns 0 until the service is connected.
        return playerService == null ? 0 :  playerService.getCurrentTime();
    }

    /**
     * Draws the replay buffer as a band between the primary and secondary progress of the
     * background bar. It then lays the seek bar over that band and places the thumb at the current
     * position within it. It is called from onCreate and from every adjustUI.
     */
    private void setupProgressBarPosition() {
        if (playerService == null) {
            this.positionBackground.setProgress(0);
            this.positionBackground.setSecondaryProgress(0);

        } else {
            // the instant replay buffer holds 1800 seconds
            double instantReplayTime = playerService.getMaximumTime();
            // The buffer is still shorter than REWIND_LIMIT, so the band grows from the left. Half
            // of REWIND_LIMIT recorded gives secondary progress 500 of 2000.
            if (instantReplayTime < StationPlayerService.REWIND_LIMIT) {
                positionBackground.setProgress(0);
                positionBackground.setSecondaryProgress((int)((instantReplayTime / StationPlayerService.REWIND_LIMIT) * sliderMaxBufferSize));
            } else {
                // Past one REWIND_LIMIT, only the fractional part sets the band's start, and the
                // band is always 1000 units wide. At 2.25 times REWIND_LIMIT the fraction is 0.25,
                // giving progress 250 and secondary 1250; at exactly 3 times it returns to 0 and
                // 1000.
                double numberOfSegments = instantReplayTime
                        / StationPlayerService.REWIND_LIMIT;
                double whole = Math.floor(numberOfSegments);
                double fractional = numberOfSegments - whole;
                positionBackground.setProgress((int)( fractional * sliderMaxBufferSize));
                positionBackground.setSecondaryProgress((int)((fractional * sliderMaxBufferSize) + sliderMaxBufferSize));
            }
        }
        // The band is converted to pixels and widened by an 8 dp thumb offset on each side so the
        // thumb can reach both ends. For a bar at left 0 that is 400 px wide, band 250 to 1250 and
        // density 2, the offset is 16, and the seek bar spans 34 to 266.
        int loadingIndicatorAreaInPixels = positionBackground.getRight() - positionBackground.getLeft();
        int thumbOffsetInPixels = (int) (8 * getResources().getDisplayMetrics().density);
        int leftPosition = (int) (positionBackground.getLeft() + loadingIndicatorAreaInPixels * (positionBackground.getProgress() / (double) positionBackground.getMax())) - thumbOffsetInPixels;
        int rightPosition = (int) (positionBackground.getLeft() + loadingIndicatorAreaInPixels * (positionBackground.getSecondaryProgress() / (double) positionBackground.getMax())) + thumbOffsetInPixels;
        positionSeekBar.layout(leftPosition, positionSeekBar.getTop(), rightPosition, positionSeekBar.getBottom());
        positionSeekBar.setThumbOffset(thumbOffsetInPixels);
        // Maps the distance behind live onto the seek bar. buffer = min(REWIND_LIMIT, maximum);
        // with maximum 600, current 450 and buffer 600, delta is 150 and progress is (1 - 0.25) *
        // 1000 = 750. Live gives 1000, and with no service or an empty recording the value stays
        // at 1000.
        int currentBufferTimeValue = seekBarMaxValue;
        if (playerService != null && playerService.getMaximumTime() != 0) {
            double buffer = Math.min(StationPlayerService.REWIND_LIMIT, playerService.getMaximumTime());
            double delta = playerService.getMaximumTime() - playerService.getCurrentTime();
            currentBufferTimeValue = (int)((1.0 - delta / buffer) * seekBarMaxValue);
        }
        positionSeekBar.setProgress(currentBufferTimeValue);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int position) {
    }

    public void onHomeClick(View caller) {
        UIUtils.goHome(this);
    }

    @Override
    public void stationPlayerServiceNetworkError(StationPlayerService playerService) {

        // Network availability is checked when the error arrives, to tell a lost connection from a
        // failed stream.
        if (AndroidUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, "Audio stream failed", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, "No Internet connection", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void stationPlayerServiceOutOfDiskSpaceError(StationPlayerService playerService) {
        // The OK button only dismisses the dialog; playback is not touched here.
        new AlertDialog.Builder(this)
                .setTitle("Out of disk space")
                .setMessage(
                        "You have run out of storage space for Instant Replay buffer. If this is a common error please make more space on the SD card.")
                .setPositiveButton("OK", null).setIcon(R.drawable.icon).show();
    }


    @Override
    public void stationPlayerServiceStateChanged(StationPlayerService playerService) {
        // The service invokes this on the listener set in onServiceConnected, and it redraws every
        // control from the service.
        adjustUI(playerService);
    }

    @Override
    public void stationPlayerServiceAlphaTagChanged(StationPlayerService playerService, String alphaTag) {
        setAlphaTag(alphaTag);
        adjustUI(playerService);
    }

    private void setAlphaTag(String alphaTag) {
        // A null or empty tag clears the view rather than leaving the previous station's tag.
        if (alphaTag != null && alphaTag.length() > 0) {
            alphaTagTextView.setText(alphaTag);
        } else {
            alphaTagTextView.setText("");
        }
    }

    /**
     * Receives the binder after bindService in onResume and drops the reference when the service
     * goes away.
     */
    private class StationPlayerServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The cast relies on the service returning a StationPlayerServiceBinder, which holds
            // only when it runs in this process.
            StationPlayerServiceBinder stationPlayerServiceBinder = (StationPlayerServiceBinder) service;
            // called when service connection is bounded

            playerService = stationPlayerServiceBinder.getService();
            // Station reconciliation: without an extra, the activity adopts the service's station.
            // A different station id stops the old stream and plays the requested one. A service
            // with no station is started. The same station is left playing without interruption.
            Station serviceStation = playerService.getStation();
            if (currentStation == null) {
                currentStation = serviceStation;
            } else if (serviceStation != null &&
                    !currentStation.getStationId().equals(serviceStation.getStationId())) {
                stopPlayback();
                startPlayback();
            } else if (serviceStation == null) {
                startPlayback();
            }
            // The service volume is a fraction; 0.75 becomes slider progress 75.
            volumeSeekBar.setProgress((int) (playerService.getVolume() * MAX_SLIDER_VOLUME));
            // The listener is registered after the play and stop calls above, so their state
            // changes arrive through the refresh loop rather than through callbacks.
            playerService.setListener(StationPlayerActivity.this);
            // This starts the 500 ms refresh loop. It reposts itself until onPause or onDestroy
            // removes it.
            handler.post(uiUpdateTimer);
            setAlphaTag(playerService.getAlphaTag());
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // With the field null, every control handler and menu check becomes a no-op.
            playerService = null;
        }

    }

    /**
     * Runs on the main thread through handler, so it may touch views directly.
     */
    private class UiUpdateTimerRunnable implements Runnable {
        @Override
        public void run() {
            // resume playback once paused longer than the instant replay buffer
            if (playerService.getState() == AUDIO_PLAYER_PAUSED &&
                    (playerService.getMaximumTime() - playerService.getCurrentTime()) > StationPlayerService.REWIND_LIMIT) {
                playerService.resume();
            }
            adjustUI(playerService);
            // Reposting keeps the loop going every 500 ms until onPause or onDestroy removes it.
            handler.postDelayed(this, 500);
        }
    }

    private void adjustUI(StationPlayerService playerService) {
        // Callbacks and the refresh loop pass the service in; nothing is redrawn without one.
        if (playerService != null) {
            setupPlayPauseStopButton(playerService);
            setupStateTextView(playerService);
            setupProgressBarPosition();
            stationNameTextView.setText(playerService.getStation().getName());
        }
    }

    private void setupStateTextView(StationPlayerService playerService) {
        // Stopped shows no text, buffering and paused show fixed words, and playing shows how far
        // behind live the playback is.
        if (playerService.getState() == AUDIO_PLAYER_STOPPED) {
            playerStateTextView.setText("");
        } else if (playerService.getState() == AUDIO_PLAYER_BUFFERING) {
            playerStateTextView.setText("Buffering");
        } else if (playerService.getState() == AUDIO_PLAYER_PAUSED) {
            playerStateTextView.setText("Paused");
        } else if (playerService.getState() == AUDIO_PLAYER_PLAYING) {
            double currentTime = this.playerService.getCurrentTime();
            double maximumTime = this.playerService.getMaximumTime();
            String currentTimeOffsetText;
            // Anything under one second behind counts as live: 0.7 s behind shows Streaming Live,
            // 1.2 s shows Replaying 00:01 back.
            if (Math.floor(maximumTime - currentTime) == 0) {
                currentTimeOffsetText = "Streaming Live";
            } else {
                // The fraction is truncated before formatting; 125.9 seconds back gives 125, shown
                // as 02:05.
                long secondsBack = (long) (maximumTime - currentTime);
                currentTimeOffsetText = "Replaying " + String.format("%02d:%02d", secondsBack / TimeService.SECONDS_IN_MINUTE, secondsBack % TimeService.SECONDS_IN_MINUTE) + " back";
            }
            playerStateTextView.setText(currentTimeOffsetText);
        }
    }

    private void setupPlayPauseStopButton(StationPlayerService playerService) {
        // Swaps play and pause so only the useful one is visible; the stop button is never hidden.
        switch (playerService.getState()) {
            case AUDIO_PLAYER_STOPPED:
            case AUDIO_PLAYER_PAUSED:
                playButton.setVisibility(View.VISIBLE);
                pauseButton.setVisibility(View.GONE);
                break;
            case AUDIO_PLAYER_PLAYING:
            case AUDIO_PLAYER_BUFFERING:
                pauseButton.setVisibility(View.VISIBLE);
                playButton.setVisibility(View.GONE);
                break;

            default:
                break;
        }
    }

    /**
     * Turns the position seek bar into a seek within the replay buffer.
     */
    OnSeekBarChangeListener positionSeekBarChangeListener = new OnSeekBarChangeListener() {


        public void onStopTrackingTouch(SeekBar seekBar) {
            positionSeekBarTouched = false;
            applySeekBarChange(seekBar);
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
            positionSeekBarTouched = true;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Changes from keys or a trackball are applied at once, while drags wait for
            // onStopTrackingTouch; programmatic changes from setupProgressBarPosition are ignored.
            if (fromUser) {
                if (!positionSeekBarTouched) {
                    applySeekBarChange(seekBar);
                }
            }

        }

        // This is the inverse of the mapping in setupProgressBarPosition. With maximum 600,
        // REWIND_LIMIT above 600 and progress 750, it seeks to 600 - 0.25 * 600 = 450.
        private void applySeekBarChange(SeekBar seekBar) {
            // With no service or nothing buffered there is nothing to seek into, so the thumb snaps
            // back to the live end.
            if (playerService == null || playerService.getMaximumTime() == 0) {
                seekBar.setProgress(seekBar.getMax());
            } else {
                // When more than REWIND_LIMIT has been recorded, the slider spans only the last
                // REWIND_LIMIT seconds.
                double buffer = Math.min(StationPlayerService.REWIND_LIMIT, playerService.getMaximumTime());
                double timeToSeek = playerService.getMaximumTime() - (1.0 - ((double)seekBar.getProgress() / seekBar.getMax())) * buffer;
                playerService.seek(timeToSeek);
            }
        }

    };

    OnSeekBarChangeListener volumeSeekBarChangeListener = new OnSeekBarChangeListener() {

        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user moves reach the service, so setting progress in onServiceConnected does
            // not echo back; progress 40 sets volume 0.4.
            if (fromUser && playerService != null) {
                playerService.setVolume(progress / MAX_SLIDER_VOLUME);
            }

        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.player_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Favorite status uses the service's station id, not currentStation, and both items stay
        // hidden until the service is connected.
        if (playerService != null) {
            if (settingsService.isFavorite(playerService.getStation().getStationId())) {
                menu.findItem(R.id.menu_item_add_fav).setVisible(false);
                menu.findItem(R.id.menu_item_remove_fav).setVisible(true);
            } else {
                menu.findItem(R.id.menu_item_add_fav).setVisible(true);
                menu.findItem(R.id.menu_item_remove_fav).setVisible(false);
            }
        } else {
            menu.findItem(R.id.menu_item_add_fav).setVisible(false);
            menu.findItem(R.id.menu_item_remove_fav).setVisible(false);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // DefaultMenuActivity gets first claim on the item; only unhandled ids reach the favorites
        // switch, and unknown ids return false.
        if (super.onOptionsItemSelected(item)) {
            result = true;
        } else {

            result = true;
            switch (item.getItemId()) {
                case R.id.menu_item_add_fav:
                    settingsService.addFavorite(playerService.getStation().getStationId());
                    Toast.makeText(this, "Added to favorites", Toast.LENGTH_LONG).show();
                    break;
                case R.id.menu_item_remove_fav:
                    settingsService.removeFavorite(playerService.getStation().getStationId());
                    Toast.makeText(this, "Removed from favorites", Toast.LENGTH_LONG).show();
                    break;

                default:
                    result = false;
                    break;
            }
        }
        return result;
    }

    /**
     * Each tap cycles Left to Center to Right to Left and shows the matching button image; any
     * other panning value is left unchanged.
     */
    public void panningButtonClick(View sender) {
        if (playerService != null) {
            if (playerService.getPanning() == StationPlayerServicePanningLeft) {
                playerService.setPanning(StationPlayerServicePanning.StationPlayerServicePanningCenter);
                panningButton.setBackgroundResource(R.drawable.pan_center_button);
            }
            else if (playerService.getPanning() == StationPlayerServicePanningCenter) {
                playerService.setPanning(StationPlayerServicePanning.StationPlayerServicePanningRight);
                panningButton.setBackgroundResource(R.drawable.pan_right_button);
            }
            else if (playerService.getPanning() == StationPlayerServicePanningRight) {
                playerService.setPanning(StationPlayerServicePanning.StationPlayerServicePanningLeft);
                panningButton.setBackgroundResource(R.drawable.pan_left_button);
            }
        }
    }

}
