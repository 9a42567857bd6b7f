package com.ixriro.scanner911.audio;

import com.ixriro.scanner911.time.CurrentRealtimeSinceBootService;
import com.ixriro.scanner911.time.TimeService;

/**
 * Counts the time spent between setStarted and setPaused, across several such spans.
 */
public class AudioMaximumTimeCounter {

    TimeService timeService = new CurrentRealtimeSinceBootService();
    private boolean started;
    private long startTime;
    private long countedTime;

    /**
     * Has no effect while started, so the span counts from its first start.
     */
    public synchronized void setStarted() {
        if (!started) {
            started = true;
            startTime = timeService.getCurrentTimeInMilliseconds();
        }
    }

    public synchronized void setPaused() {
        if (started) {
            started = false;
            countedTime += timeService.getCurrentTimeInMilliseconds() - startTime;
        }
    }

    public synchronized void reset() {
        started = false;
        countedTime = 0;
    }

    /**
     * Seconds counted, including the running span.
     */
    public synchronized double getTotalTime() {
        long totalTime = countedTime;
        if (started) {
            totalTime += timeService.getCurrentTimeInMilliseconds() - startTime;
        }
        return (double) totalTime / TimeService.MILISECONDS_IN_SECOND;
    }
}
