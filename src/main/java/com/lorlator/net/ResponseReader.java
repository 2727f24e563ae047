package com.lorlator.net;

import java.io.IOException;
import java.net.URLConnection;

/**
 * Reads the answer of a URL connection into a value.
 */
public interface ResponseReader<T> {

	/**
	 * Failures while reading the answer reach the caller as IOException.
	 */
	T parse(URLConnection connection) throws IOException;
}
