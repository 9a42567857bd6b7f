package com.flurry.android;

import android.content.Context;

/**
 * Stand-in for the Flurry analytics agent: sessions are accepted and nothing is sent.
 */
public final class FlurryAgent {

    public static void onStartSession(Context context, String apiKey) {
    }

    public static void onEndSession(Context context) {
    }
}
