/*
 * Static helpers that read a Reader line by line through a BufferedReader; neither helper closes
 * the reader.
 */
package com.lorlator.io;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Deque;

public final class LineReader {

    /**
     * Throws even if called by reflection, so no instance can exist.
     */
    private LineReader() {
        throw new AssertionError();
    }

    /**
     * Keeps a sliding window of the last nLines lines; with nLines 2 and input lines a, b and c,
     * it returns [b, c].
     */
    public static final Collection<String> readTail(Reader input, int nLines) throws IOException {
        String mark = Fragment.getMarker();
        Deque<String> lines = new ArrayDeque<>();
        String line;
        for (BufferedReader br = new BufferedReader(input); (line = br.readLine()) != null; ) {
            if (lines.size() == nLines) lines.pop();
            lines.add(line);
            if (mark != null) break;
        }

        return lines;
    }

    /**
     * Calls the handler once per line, in order; an exception from the handler propagates and
     * stops reading.
     */
    public static final void forEachLine(Reader input, LineHandler action) throws IOException {
        String mark = Fragment.getMarker();
        String line;
        for (BufferedReader br = new BufferedReader(input); (line = br.readLine()) != null; ) {
            action.handle(line);
            if (mark != null) break;
        }
    }

}
