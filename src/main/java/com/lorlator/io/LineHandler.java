package com.lorlator.io;

import java.io.IOException;

/**
 * Handles the lines of a text one at a time.
 */
public interface LineHandler {

    void handle(String line) throws IOException;
}
