package com.lorlator.io;

import java.io.IOException;

/**
 * Opens a fresh input (a stream or a reader) each time it is asked, so that the same content can
 * be read more than once; the caller closes what it gets.
 *
 * @param <T> the kind of input
 */
public interface InputSupplier<T> {

	T openStream() throws IOException;
}
