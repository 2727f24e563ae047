package com.lorlator.io;

import java.io.IOException;

/**
 * Takes the lines of a text, one at a time, as they are read.
 */
public interface LineConsumer {

	void accept(String line) throws IOException;
}
