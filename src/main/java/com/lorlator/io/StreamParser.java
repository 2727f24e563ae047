package com.lorlator.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads one value of type T from a stream.
 */
public abstract class StreamParser<T> {

	protected StreamParser() {
	}

	public abstract T parse(InputStream in) throws IOException;
}
