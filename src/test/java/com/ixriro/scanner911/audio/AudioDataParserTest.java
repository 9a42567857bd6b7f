/*
 * Feeds AudioDataParser a stream in which each run of audio bytes of the set length is followed by
 * a metadata block, and records what its listener receives: the audio bytes in order, and each
 * title tagged with the audio count at that moment. The first test cuts the same stream into reads
 * of 1, 3 and 5 bytes and also passes it whole, so the parser must carry a split block or title
 * across calls. The second test turns metadata off and checks that every byte passed in comes out
 * as audio.
 */
package com.ixriro.scanner911.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class AudioDataParserTest {

    private final ByteArrayOutputStream audio = new ByteArrayOutputStream();
    // Each title with the number of audio bytes parsed before it
    private final List<String> titles = new ArrayList<String>();
    private final AudioDataParser parser = new AudioDataParser();

    public AudioDataParserTest() {
        parser.setListener(new AudioDataParser.AudioDataParserListener() {
            public void didParseAudioData(byte[] audioData, int offset, int length) {
                audio.write(audioData, offset, length);
            }

            public void didParseAlphaTag(String alphaTag) {
                // The count after "@" is the audio written when the title arrives, so "Dispatch@4"
                // means the title came after the first four bytes.
                titles.add(alphaTag + "@" + audio.size());
            }
        });
    }

    @Test
    public void blocksSplitAtAnyByteGiveTheAudioAndTitles() {
        byte[] stream = concat("abcd".getBytes(), metadata("StreamTitle='Dispatch';StreamUrl='';"),
                "efgh".getBytes(), new byte[] { 0 }, "ijkl".getBytes(), metadata("StreamTitle='Fire';"), "mn".getBytes());

        // Each pass clears both sinks and the parser, then sets the length and the metadata flag
        // again, so the four read sizes share no state.
        for (int readSize : new int[] { 1, 3, 5, stream.length }) {
            audio.reset();
            titles.clear();
            parser.reset();
            parser.setAudioDataLength(4);
            parser.setIncludesMetadata(true);
            for (int offset = 0; offset < stream.length; offset += readSize) {
                // A read fills the start of a larger buffer
                byte[] read = new byte[readSize + 3];
                Arrays.fill(read, (byte) 'x');
                // The last read can be short. The stream is 97 bytes, so with reads of 5 bytes the
                // twentieth read carries only 2.
                int amount = Math.min(readSize, stream.length - offset);
                System.arraycopy(stream, offset, read, 0, amount);
                // Only amount bytes count. The 'x' filler past them would show up in the audio if
                // the parser read the whole array.
                parser.parseData(read, amount);
            }

            // The 97 bytes are laid out as 4 audio, a 49 byte title block, 4 audio, a zero length
            // byte, 4 audio, a 33 byte block, and then the last 2 audio bytes, which come out
            // although no block follows them.
            assertEquals("abcdefghijklmn", audio.toString());
            // The zero length block after "efgh" carries no title
            assertEquals(Arrays.asList("Dispatch@4", "Fire@12"), titles);
        }
    }

    @Test
    public void withoutMetadataEverythingIsAudio() {
        byte[] stream = concat("abcd".getBytes(), metadata("StreamTitle='Dispatch';"));
        parser.setAudioDataLength(4);
        parser.setIncludesMetadata(false);

        // Bytes past the amount read are not audio
        parser.parseData(concat(stream, "xx".getBytes()), stream.length);

        assertArrayEquals(stream, audio.toByteArray());
        assertEquals(0, titles.size());
    }

    /** The length byte and the text padded with NULs to a multiple of 16. */
    private static byte[] metadata(String text) {
        // Blocks are counted in 16 byte units, rounded up. "StreamTitle='Fire';" has 19
        // characters, which gives a length byte of 2 and 32 bytes of text padded with NULs by
        // copyOf.
        int length = (text.length() + 15) / 16;
        return concat(new byte[] { (byte) length }, Arrays.copyOf(text.getBytes(), length * 16));
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }
}
