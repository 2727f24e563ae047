/*
 * Buffered file stream that writes a CacheEntry's file and, when closed, tells the entry to
 * refresh its recorded length and run its listener. Every write and flush goes straight to a
 * 1024-byte BufferedOutputStream over that file.
 */
package com.lorlator.cache;

import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

class CacheFileOutputStream extends OutputStream {

	final CacheEntry owner;
	private final CacheEntry entry;
	private final OutputStream out;
	
	private CacheFileOutputStream(CacheEntry owner, CacheEntry entry, boolean append) throws FileNotFoundException {
		this.owner = owner;
		this.entry = entry;
        out = new BufferedOutputStream(new FileOutputStream(CacheEntry.fileOf(entry), append), 1024);
	}
	
	@Override
	public void write(int b) throws IOException {
		out.write(b);
	}

	@Override
	public void close() throws IOException {
		// Closing flushes the buffer to disk first, so the refresh that follows reads a length
		// that includes every byte written.
		out.close();
		CacheEntry.refresh(entry);
	}

	@Override
	public void flush() throws IOException {
		out.flush();
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		out.write(b, off, len);
	}

	@Override
	public void write(byte[] b) throws IOException {
		out.write(b);
	}

	@Override
	public String toString() {
		return out.toString();
	}

	// Package-visible entry point; the marker argument is unused.
	CacheFileOutputStream(CacheEntry owner, CacheEntry entry, boolean append, ConstructorMarker marker)
			throws FileNotFoundException {
		this(owner, entry, append);
	}
}
