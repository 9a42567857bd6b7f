package com.ixriro.scanner911.audio;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Splits an ICY stream into audio and metadata. With metadata, every audioDataLength audio bytes
 * are followed by one length byte L and L * 16 bytes of text such as
 * "StreamTitle='Dispatch';StreamUrl='';" padded with NULs. Blocks may be split across parseData
 * calls at any byte. Without metadata everything is audio.
 */
public class AudioDataParser {

    public static interface AudioDataParserListener {
        public void didParseAudioData(byte[] audioData, int offset, int length);
        public void didParseAlphaTag(String alphaTag);
    }

    private static final String STREAM_TITLE = "StreamTitle='";

    private enum ParserState {
        AUDIO,
        METADATA_LENGTH,
        METADATA
    }

    AudioDataParserListener listener;
    int audioDataLength;
    boolean includesMetadata;
    private ParserState state = ParserState.AUDIO;
    // Audio bytes parsed in the current run, and metadata bytes still to come
    private int audioBytesParsed;
    private int metadataBytesRemaining;
    private final ByteArrayOutputStream metadata = new ByteArrayOutputStream();

    public void setListener(AudioDataParserListener listener) {
        this.listener = listener;
    }

    public void setAudioDataLength(int audioDataLength) {
        this.audioDataLength = audioDataLength;
    }

    public void setIncludesMetadata(boolean includesMetadata) {
        this.includesMetadata = includesMetadata;
    }

    /**
     * Starts over at the beginning of an audio run.
     */
    public void reset() {
        state = ParserState.AUDIO;
        audioBytesParsed = 0;
        metadata.reset();
    }

    public void parseData(byte[] data, int amount) {
        if (!includesMetadata) {
            listener.didParseAudioData(data, 0, amount);
            return;
        }

        int offset = 0;
        while (offset < amount) {
            if (state == ParserState.AUDIO) {
                int length = Math.min(audioDataLength - audioBytesParsed, amount - offset);
                listener.didParseAudioData(data, offset, length);
                audioBytesParsed += length;
                offset += length;
                if (audioBytesParsed == audioDataLength) {
                    state = ParserState.METADATA_LENGTH;
                }
            } else if (state == ParserState.METADATA_LENGTH) {
                metadataBytesRemaining = (data[offset++] & 0xFF) * 16;
                metadata.reset();
                state = ParserState.METADATA;
            } else {
                int length = Math.min(metadataBytesRemaining, amount - offset);
                metadata.write(data, offset, length);
                metadataBytesRemaining -= length;
                offset += length;
            }

            if (state == ParserState.METADATA && metadataBytesRemaining == 0) {
                parseMetadata();
                audioBytesParsed = 0;
                state = ParserState.AUDIO;
            }
        }
    }

    /**
     * Reports the StreamTitle value, if the block has one. An empty block has none.
     */
    private void parseMetadata() {
        String text = new String(metadata.toByteArray(), StandardCharsets.UTF_8);
        int start = text.indexOf(STREAM_TITLE);
        if (start >= 0) {
            start += STREAM_TITLE.length();
            int end = text.indexOf("';", start);
            if (end >= 0) {
                listener.didParseAlphaTag(text.substring(start, end));
            }
        }
    }
}
