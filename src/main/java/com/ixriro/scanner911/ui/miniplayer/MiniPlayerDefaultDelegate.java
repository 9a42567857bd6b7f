/*
 * Drives a small player bar inside a host activity. bind looks up the bar's views, applies a
 * bundled font and wires the click handlers, then starts and binds to StationPlayerService. Once
 * the connection arrives, the delegate registers itself as the service's listener and keeps the
 * play icon, station name and alpha tag in step with the service's callbacks. Clicking the text
 * area opens the full station player for the current station, and the button plays, resumes or
 * pauses depending on the service state. unbind uses the parent and connection that bind stored,
 * so each unbind must follow a bind.
 */
package com.ixriro.scanner911.ui.miniplayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Typeface;
import android.os.IBinder;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.inject.Inject;
import com.ixriro.scanner911.audio.AudioPlayer;
import com.ixriro.scanner911.audio.service.StationPlayerService;
import com.ixriro.scanner911.model.Station;
import com.ixriro.scanner911.ui.stationplayer.StationPlayerActivityIntentFactory;
import com.ixriro.scanner911free.R;

public class MiniPlayerDefaultDelegate implements MiniPlayerDelegate, StationPlayerService.StationPlayerServiceListener
{
	TextView stationNameView;
	private ImageButton playButton;
	/**
	 * Null until onServiceConnected runs and again after the service disconnects, so every click
	 * handler checks it before use.
	 */
	private StationPlayerService playerService;
	private ServiceConnection playerServiceConnection;

	TextView alphaTagView;

	private StationPlayerActivityIntentFactory stationPlayerIntentFactory;

	/**
	 * Host activity stored by bind; it supplies views, assets and strings, starts the station
	 * player, owns dialogs and releases the service connection.
	 */
	Activity parent;

	Typeface digital7Font;

	@Inject
	public MiniPlayerDefaultDelegate(
			StationPlayerActivityIntentFactory stationPlayerIntentFactory) {
		this.stationPlayerIntentFactory = stationPlayerIntentFactory;
	}

	public void bind(Activity parent)
	{
		this.parent = parent;
		playButton = (ImageButton) parent.findViewById(R.id.miniPlayerPlayButton);
		stationNameView = (TextView) parent.findViewById(R.id.miniPlayerOverlayText);

		alphaTagView = (TextView) parent.findViewById(R.id.miniPlayerAlphaTagTextView);

		// The font is read from the app's assets again on every bind and applied to both text
		// views.
		digital7Font = Typeface.createFromAsset(parent.getAssets(), "fonts/digital-7.ttf");
		stationNameView.setTypeface(digital7Font);
		alphaTagView.setTypeface(digital7Font);

		playButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View caller) {
				miniPlayerPlayButtonClick(caller);
			}
		});

		// One listener is shared by the background image, the gap view and both text views, so a
		// tap anywhere on the text area opens the full player.
		View.OnClickListener goToPlayerOnClickListener = new View.OnClickListener()
		{

			@Override
			public void onClick(View caller) {
				miniPlayerStationNameClick(caller);
			}
		};
		ImageView backgroundImage = (ImageView) parent.findViewById(R.id.miniPlayerTextBackground);
		View textGap = parent.findViewById(R.id.miniPlayerTextGap);
		backgroundImage.setOnClickListener(goToPlayerOnClickListener);
		textGap.setOnClickListener(goToPlayerOnClickListener);

		alphaTagView.setOnClickListener(goToPlayerOnClickListener);
		stationNameView.setOnClickListener(goToPlayerOnClickListener);

		// Bind to the play service, create it if need be.
		Intent serviceIntent = new Intent(parent, StationPlayerService.class);
		// Starting the service as well as binding it keeps it alive after unbind, so playback can
		// go on while no screen is bound.
		this.parent.startService(serviceIntent);
		playerServiceConnection = new ServiceConnection()
		{

			@Override
			public void onServiceConnected(ComponentName className, IBinder service)
			{
				StationPlayerService.StationPlayerServiceBinder binder = (StationPlayerService.StationPlayerServiceBinder) service;
				playerService = binder.getService();
				// The listener is attached before the UI is refreshed; state changes after this
				// point then arrive through the callbacks.
				playerService.setListener(MiniPlayerDefaultDelegate.this);
				// The service may already be playing or holding a station from an earlier screen,
				// so the bar is synced as soon as it connects.
				adjustUI(playerService);
				setAlphaTag(playerService.getAlphaTag());
			}

			@Override
			public void onServiceDisconnected(ComponentName className)
			{
				// Clears the reference so the click handlers treat the bar as not yet connected.
				playerService = null;
			}
		};
		// BIND_AUTO_CREATE creates the service if startService has not done so yet.
		parent.bindService(serviceIntent, playerServiceConnection, Context.BIND_AUTO_CREATE);
	}

	public void unbind()
	{
		// The service stops calling back into this activity once it has left the screen.
		if (playerService != null)
		{
			playerService.setListener(null);
		}
		// Called even if the connection never completed; the connection object from bind is the
		// one released.
		parent.unbindService(playerServiceConnection);
	}

	/**
	 * Before the service has connected, or with no current station, the click does nothing.
	 */
	public void miniPlayerStationNameClick(View caller)
	{
		if (playerService != null && playerService.getStation() != null)
		{
			Intent intent = stationPlayerIntentFactory.createIntent(playerService.getStation(),
					parent);
			parent.startActivity(intent);
		}
	}

	public void miniPlayerPlayButtonClick(View caller)
	{
		// With no station there is nothing to play, so the click is ignored.
		if (playerService != null && playerService.getStation() != null)
		{
			// Stopped starts the current station again, paused resumes and playing pauses;
			// buffering or any other state leaves the click without effect.
			if (playerService.getState() == AudioPlayer.AudioPlayerState.AUDIO_PLAYER_STOPPED)
			{
				playerService.play(playerService.getStation());
			} else if (playerService.getState() == AudioPlayer.AudioPlayerState.AUDIO_PLAYER_PAUSED)
			{
				playerService.resume();
			} else if (playerService.getState() == AudioPlayer.AudioPlayerState.AUDIO_PLAYER_PLAYING)
			{
				playerService.pause();
			}
		}
	}

	private void adjustUI(StationPlayerService stationPlayerService)
	{
		// Buffering counts as active, so the button shows pause while audio is loading as well as
		// while it plays.
		if (stationPlayerService.getState().equals(AudioPlayer.AudioPlayerState.AUDIO_PLAYER_PLAYING)
				|| stationPlayerService.getState().equals(AudioPlayer.AudioPlayerState.AUDIO_PLAYER_BUFFERING))
		{
			playButton.setImageResource(R.drawable.pause_btn);
		} else
		{
			playButton.setImageResource(R.drawable.play_btn);
		}
		Station station = stationPlayerService.getStation();
		if (station != null)
		{
			stationNameView.setText(station.getName());
		} else
		{
			// With no station selected, the name view shows the idle text from string resources
			// instead.
			stationNameView.setText(parent.getText(R.string.MINI_PLAYER_IDLE));
		}
	}

	@Override
	public void stationPlayerServiceStateChanged(StationPlayerService playerService)
	{
		adjustUI(playerService);
	}

	/**
	 * Network errors change nothing in the mini player.
	 */
	@Override
	public void stationPlayerServiceNetworkError(StationPlayerService playerService)
	{
	}

	@Override
	public void stationPlayerServiceOutOfDiskSpaceError(StationPlayerService playerService)
	{
		// Dialogs need an activity context; a service context cannot show one.
		new AlertDialog.Builder(parent).setTitle("Out of disk space")
				.setMessage(
						"You have run out of storage space for Instant Replay buffer. If this is a common error please make more space on the SD card.")
				.setPositiveButton("OK", null).setIcon(R.drawable.icon).show();
	}

	@Override
	public void stationPlayerServiceAlphaTagChanged(StationPlayerService playerService,
			String alphaTag)
	{
		setAlphaTag(alphaTag);
	}

	private void setAlphaTag(String alphaTag)
	{
		// A null tag clears the view, so a tag from an earlier station does not linger.
		if (alphaTag != null)
		{
			alphaTagView.setText(alphaTag);
		} else
		{
			alphaTagView.setText("");
		}
	}
}
