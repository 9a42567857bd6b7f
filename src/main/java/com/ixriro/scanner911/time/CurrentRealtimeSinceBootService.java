/*
 * Provides TimeService time as milliseconds since the device booted, deep sleep included, taken
 * from SystemClock.elapsedRealtime, so changes to the wall clock have no effect on it.
 */
package com.ixriro.scanner911.time;

import android.os.SystemClock;

/**
 * @see TimeService
 */
public class CurrentRealtimeSinceBootService implements TimeService {

    public static final String ANNOTATION = "CurrentRealtimeSinceBoot";

    @Override
    public long getCurrentTimeInMilliseconds() {
        return SystemClock.elapsedRealtime();
    }
}
