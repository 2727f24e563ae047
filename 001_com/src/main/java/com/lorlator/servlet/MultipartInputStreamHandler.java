package com.lorlator.servlet;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads lines from a multipart/form-data input stream, stopping once the
 * expected total number of bytes has been read.
 */
public final class MultipartInputStreamHandler {
	private final InputStream in;
	private final int totalExpected;
	private int totalRead = 0;
	private final byte[] buf = new byte[8192];

	/**
	 * Creates a handler that reads at most {@code totalExpected} bytes from the given stream.
	 * 
	 * @param in {@link InputStream}
	 * @param totalExpected
	 */
	public MultipartInputStreamHandler(InputStream in, int totalExpected) {
		this.in = in;
		this.totalExpected = totalExpected;
	}

	/**
	 * This method is used to read a line from the corresponding {@link InputStream}, 
	 * without its two trailing line-break characters.
	 * 
	 * @return {@link String}, or null if nothing was read
	 * @throws IOException
	 */
	final String readLine() throws IOException {
		StringBuilder sb = new StringBuilder();
		int bytesRead;
		do {
			bytesRead = readLine(this.buf, 0, this.buf.length);
			if (bytesRead != -1) {
				sb.append(new String(this.buf, 0, bytesRead, decodedString));
			}
		} while(bytesRead == this.buf.length);
		
		if (sb.length() == 0) {
			return null;
		}
		sb.setLength(sb.length() - 2);
		return sb.toString();
	}

	/**
	 * Reads a line into the given buffer, returning -1 once the expected total
	 * number of bytes has been read.
	 * 
	 * @param b
	 * @param off
	 * @param len
	 * @return int
	 * @throws IOException
	 */
	final int readLine(byte[] b, int off, int len) throws IOException {
		if (totalRead >= totalExpected) {
			return -1;
		}
		final int readLine = readLine(this.in, b, off, len);
		if (readLine > 0) {
			this.totalRead += readLine;
		}
		return readLine;
	}

	/**
	 * Reads bytes from the {@link InputStream} into the buffer until a newline
	 * is read or the write offset reaches {@code len}.
	 * 
	 * @param b
	 * @param off
	 * @param len
	 * @return count, or -1 if nothing was read
	 * @throws IOException
	 */
	final int readLine(InputStream in, byte[] b, int off, int len) throws IOException {
		if (len <= 0) {
			return 0;
		}
		int count = 0;
		int c;
		while ((c = in.read()) != -1) {
			b[off++] = (byte) c;
			count++;
			if (c == '\n' || off == len) {
				break;
			}
		}
		return (count > 0) ? count : -1;
	}
	
	private final static String decodedString = "";
}
