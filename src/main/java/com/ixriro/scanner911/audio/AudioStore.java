/*
 * Holds the downloaded audio in one temp file, on external storage when it is mounted and on
 * internal storage otherwise. appendBytes writes and flushes each chunk so the decoder, which
 * reads by path, sees it at once, and it tracks the byte count that alpha tags use as offsets.
 * reset deletes the file and opens an empty one, and the constructor calls it.
 */
package com.ixriro.scanner911.audio;

import android.content.Context;
import android.os.Environment;

import com.ixriro.scanner911.utils.AndroidUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class AudioStore {

	public static final String TEMP_FILE_NAME = "scanner911temp.mp3";
	public static final long DEFAULT_SIZE_LIMIT = Integer.MAX_VALUE / 2;

	File tempFile;
	BufferedOutputStream fileWriter;
	long size;

	public AudioStore(Context context) {
		// Write the audio to external storage if it is mounted, otherwise write it to internal
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			tempFile = AndroidUtils.getExternalStorageFile(context, TEMP_FILE_NAME);
		} else {
			tempFile = AndroidUtils.getInternalStoragePathForFile(context, TEMP_FILE_NAME);
		}

		reset();
	}

	public synchronized void appendBytes(byte[] data, int offset, int length) throws IOException {
		fileWriter.write(data, offset, length);
		fileWriter.flush();

		// size counts only the bytes written since the last reset, so it starts again at 0 for
		// each new file.
		size += length;
	}

	public void reset() {
		// Delete the old file and create a new one
		if (tempFile.exists()) {
			tempFile.delete();
		}
		size = 0;

		try {
			tempFile.getParentFile().mkdirs();
			// A failure to create the file is rethrown unchecked, so construction or stop() fails
			// instead of continuing without a writer.
			fileWriter = new BufferedOutputStream(new FileOutputStream(tempFile));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public String getPath() {
		return tempFile.getAbsolutePath();
	}
}
