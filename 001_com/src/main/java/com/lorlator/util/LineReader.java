package com.lorlator.util;

import java.io.IOException;
import java.io.Reader;

/**
 * A simple text file reader.
 * 
 */
public final class LineReader {

	private final Reader reader;
	private String lineTerminator = null;
	private int pushedBack = -1;

	/**
	 * Constructs a reader reading from the provided {@link Reader}.
	 * 
	 * @param reader
	 *            the character source to read from
	 */
	public LineReader(final Reader reader) {
		this.reader = reader;
	}

	/**
	 * Reads the next single line of text from the reader. Returns
	 * <code>null</code> at end of stream.
	 * 
	 * @return a chunk representing a single line of text
	 * @throws IOException
	 *             if reading from the underlying reader fails
	 */
	public final String readLine() throws IOException {
		final StringBuilder sb = new StringBuilder();
		int b = -1;
		while ((b = readChar()) != -1) {
			if (b == '\n') {
				this.lineTerminator = "\n";
				return sb.toString();
			}

			if (b == '\r') {
				if (peekLineFeed()) {
					readChar();
					this.lineTerminator = LineReader.lineBreak;
					return sb.toString();
				}

				this.lineTerminator = "\r";
				return sb.toString();
			}
			sb.append((char) b);
		}
		this.lineTerminator = "";
		if (sb.length() == 0) {
			return null;
		}

		return sb.toString();
	}

	/**
	 * Provides the last line terminator matched.
	 * 
	 * @return the last line terminator matched
	 */
	public final String getLineTerminator() {
		return this.lineTerminator;
	}

	private int readChar() throws IOException {
		if (this.pushedBack == -1) {
			return this.reader.read();
		}

		final int b = this.pushedBack;
		this.pushedBack = -1;
		return b;
	}

	private boolean peekLineFeed() throws IOException {
		if (this.pushedBack == -1) {
			this.pushedBack = this.reader.read();
		}

		return this.pushedBack == '\n';
	}

	private static final String lineBreak = "".intern();
}
