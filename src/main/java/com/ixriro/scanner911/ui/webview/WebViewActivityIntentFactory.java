/*
 * Builds intents that open WebViewActivity on a remote page, passing the page address under the
 * "url" extra and the screen heading under "title".
 */
package com.ixriro.scanner911.ui.webview;

import android.content.Context;
import android.content.Intent;

public class WebViewActivityIntentFactory {

	public Intent createCodesView(Context context, long stationId) {
		final Intent i = new Intent(context, WebViewActivity.class);
		// The station id is appended as-is as the s query value, so station 42 gives s=42.
		i.putExtra("url", "http://app-server.example/redirectcodespage?s=" + stationId);
		i.putExtra("title", "Codes");
		return i;
	}

	public Intent createHelpView(Context context) {
		final Intent i = new Intent(context, WebViewActivity.class);
		i.putExtra("url", "http://app-server.example/help.html");
		i.putExtra("title", "Help");
		return i;
	}

}
