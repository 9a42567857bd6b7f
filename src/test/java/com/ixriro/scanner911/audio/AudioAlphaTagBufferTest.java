/*
 * Checks how AudioAlphaTagBuffer maps a byte position to a tag. With tags stored at 100 and 300,
 * position 99 has no tag, positions 100 to 299 give the first tag and 5000 gives the second. After
 * reset(), even a late position gives null.
 */
package com.ixriro.scanner911.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class AudioAlphaTagBufferTest {

    @Test
    public void theTagInForceIsTheLatestStoredAtOrBeforeThePosition() {
        AudioAlphaTagBuffer buffer = new AudioAlphaTagBuffer();
        assertNull(buffer.getAlphaTag(0));

        buffer.storeAlphaTag("Dispatch", 100);
        buffer.storeAlphaTag("Fire", 300);

        assertNull(buffer.getAlphaTag(99));
        assertEquals("Dispatch", buffer.getAlphaTag(100));
        assertEquals("Dispatch", buffer.getAlphaTag(299));
        assertEquals("Fire", buffer.getAlphaTag(5000));

        buffer.reset();
        assertNull(buffer.getAlphaTag(5000));
    }
}
