/*
 * Holds one cache entry's key and backing file, and hands out a single lazily opened output stream
 * that fills that file. When the stream closes, the entry records the file's length and runs its
 * listener, so length() can still answer after the file is gone.
 */
package com.lorlator.cache;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.OutputStream;

public class CacheEntry {
	private final String key;
	private final File file;
	private OutputStream stream;
	private long cachedLength;
	private Runnable listener;

	public CacheEntry(String key, File file) {
		this.key = key;
		this.file = file;
	}

	public void setListener(Runnable listener) {
		this.listener = listener;
	}

	public OutputStream openStream() throws FileNotFoundException {
		return openStream(false);
	}

	public OutputStream openStream(boolean append) throws FileNotFoundException {
		try {
			// The first call fixes the append mode. Later calls return the same stream, whatever
			// flag they pass.
			if (stream == null)
				stream = new CacheFileOutputStream(this, this, append,
						null);
		} catch (FileNotFoundException e) {
			throw unwrap(e);
		}
		return stream;
	}

	private static FileNotFoundException unwrap(FileNotFoundException e) {
		return e;
	}

	public String getKey() {
		return key;
	}

	public long length() {
		if (file.exists()) {
			return file.length();
		} else {
			return cachedLength;
		}
	}

	public String getName() {
		return file.getName();
	}

	File getFile() {
		return file;
	}

	private void refreshLength() {
		cachedLength = file.length();
		if (listener != null)
			listener.run();
	}

	// Accessors used by CacheFileOutputStream
	static File fileOf(CacheEntry e) {
		return e.file;
	}

	static void refresh(CacheEntry e) {
		e.refreshLength();
	}
}
