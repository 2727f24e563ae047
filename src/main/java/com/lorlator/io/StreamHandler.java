package com.lorlator.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a stream through, handing what it finds to a handler of its own.
 */
public interface StreamHandler {

	void read(InputStream in) throws IOException;
}
