/*
 * Helpers to return to the dashboard screen and to convert density-independent pixels to device
 * pixels.
 */
package com.ixriro.scanner911.utils;

import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.ixriro.scanner911.ui.dashboard.DashboardActivity;

public class UIUtils {

	public static void goHome(Context context) {
		final Intent intent = new Intent(context, DashboardActivity.class);
		// CLEAR_TOP removes the activities stacked above an existing DashboardActivity, so Back
		// does not return to them.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	public static int convertDipToPixels(float dip, WindowManager windowManager) {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(displayMetrics);
		float px = dip * (displayMetrics.density);
		// The cast truncates: 10 dip at density 1.5 gives 15, but 3 dip gives 4.5, which becomes
		// 4.
		return (int) px;
	}

}
