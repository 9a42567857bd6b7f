package com.ixriro.scanner911.audio;

import java.util.TreeMap;

/**
 * Alpha tags by the byte position in the stored audio from which they apply. Stored from the
 * download thread and read from the output thread.
 */
public class AudioAlphaTagBuffer {

    private final TreeMap<Long, String> alphaTags = new TreeMap<Long, String>();

    public synchronized void storeAlphaTag(String alphaTag, long bytePosition) {
        alphaTags.put(bytePosition, alphaTag);
    }

    /**
     * The latest tag stored at or before the position, or null if there is none.
     */
    public synchronized String getAlphaTag(long bytePosition) {
        Long position = alphaTags.floorKey(bytePosition);
        return position == null ? null : alphaTags.get(position);
    }

    public synchronized void reset() {
        alphaTags.clear();
    }
}
