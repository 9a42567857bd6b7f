/*
 * Wraps a native FFmpeg decoder, loaded from a JNI library, that is addressed by a long handle,
 * where 0 means no decoder is open. open() closes any previous handle first, and close() returns
 * it to 0. The time queries return 0 and seekToTime does nothing while closed. Sample rate,
 * channel count, byte position and decode pass the handle to native code without that check, so
 * callers open the wrapper first.
 */
package com.ixriro.scanner911.audio;

public class FFmpegWrapper {
	static {
		System.loadLibrary("FFmpegWrapper");
	}

	private long decoder = 0;
	
	public void open(String filePath) {
		// Close the decoder if it is already open
		if (isOpen()) {
			close();
		}
		
		// If createDecoder returns 0, isOpen() stays false, which play() and isReadyForPlayback
		// check before using the file.
		decoder = createDecoder(filePath);
	}
	
	public boolean isOpen() {
		return decoder != 0;
	}
	
	public byte[] decode(byte[] buffer, int fill) {
		return decodeAudio(decoder, buffer, fill);
	}
	
	public void close() {
		if (isOpen()) {
			releaseDecoder(decoder);
			decoder = 0;
		}
	}
	
	public double getCurrentTime() {
		if (!isOpen()) {
			return 0;
		}
		
		return getCurrentTime(decoder);
	}
	
	public double getMaximumTime() {
		if (!isOpen()) {
			return 0;
		}
		
		return getMaximumTime(decoder);
	}
	
	public void seekToTime(double time) {
		if (isOpen()) {
			seekToTime(decoder, time);
		}
	}
	
	public int getSampleRate() {
		return getSampleRate(decoder);
	}
	
	public int getNumberOfChannels() {
		return getNumberOfChannels(decoder);
	}
	
	public long getCurrentBytePosition() {
		return getPositionInFile(decoder);
	}
	
	private static native long createDecoder(String filePath);
	private static native byte[] decodeAudio(long decoder, byte[] buffer, int bufferSize);
	private static native double getCurrentTime(long decoder);
	private static native double getMaximumTime(long decoder);
	private static native void seekToTime(long decoder, double time);
	private static native int getSampleRate(long decoder);
	private static native int getNumberOfChannels(long decoder);
	private static native long getPositionInFile(long decoder);
	private static native void releaseDecoder(long decoder);
}
