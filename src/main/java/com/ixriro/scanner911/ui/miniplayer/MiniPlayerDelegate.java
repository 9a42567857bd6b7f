/*
 * Contract for attaching a mini player bar to an activity and detaching it again.
 */
package com.ixriro.scanner911.ui.miniplayer;

import android.app.Activity;

public interface MiniPlayerDelegate
{
	void bind(Activity parent);
	
	void unbind();
}
