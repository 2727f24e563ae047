package com.lorlator.net;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The body of an answer to a request, written out once the request has been processed.
 */
public interface Response2 {

	/**
	 * Writes the body to the stream.
	 */
	void writeTo(OutputStream out) throws IOException;
}
