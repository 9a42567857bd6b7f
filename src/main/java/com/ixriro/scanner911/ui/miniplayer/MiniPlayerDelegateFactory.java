/*
 * Builds a mini player delegate through GuiceUtils, passing the activity as context; the returned
 * delegate still needs bind before use.
 */
package com.ixriro.scanner911.ui.miniplayer;

import android.app.Activity;

import com.ixriro.scanner911.guice.GuiceUtils;

public class MiniPlayerDelegateFactory
{
	public MiniPlayerDefaultDelegate create(Activity parentActivity)
	{
		MiniPlayerDefaultDelegate delegate = GuiceUtils.getInstance(MiniPlayerDefaultDelegate.class,
				parentActivity);
		return delegate;
	}

}
