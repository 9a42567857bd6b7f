package com.ixriro.scanner911.time;

/**
 * This interface allows for the injection of different {@link java.lang.System#currentTimeMillis()} and {@link
 * android.os.SystemClock#elapsedRealtime()} implementations.
 */
public interface TimeService {

    /**
     * Conversion constants; as interface fields they are implicitly public, static and final.
     */
    public static int MILISECONDS_IN_SECOND = 1000;
    public static int SECONDS_IN_MINUTE = 60;


    public long getCurrentTimeInMilliseconds();
}
