package com.lorlator.io;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Deque;

/**
 * Utilities for reading lines from a {@link Reader}.
 */
public final class LineReaders {

    private LineReaders() {
        throw new AssertionError();
    }

    /**
     * Returns a sequence of at most a given number of lines ending at the end of a specified {@link Reader}
     * @param reader to read from
     * @param count the maximum number of lines to return
     * @return a sequence of at most a given number of lines ending at the end of a specified {@link Reader}
     * @throws IOException
     */
    public static final Collection<String> tail(Reader reader, int count) throws IOException {
        Deque<String> sequence = new ArrayDeque<>();
        for (BufferedReader br = new BufferedReader(reader), lineReader = br;;) {
            String line;
            line = lineReader.readLine();
            if (line == null) {
                break;
            }
            if (sequence.size() == count) {
                sequence.pop();
            }
            sequence.add(line);
        }
        return sequence;
    }

    /**
     * Reads lines from a {@link Reader} and passes them to a {@link LineConsumer} for processing.
     * @param reader to read from
     * @param lineConsumer to which the lines need to be passed
     * @throws IOException
     */
    public static final void forEachLine(Reader reader, LineConsumer lineConsumer) throws IOException {
        BufferedReader bufStr = new BufferedReader(reader);
        for (;;) {
            String line = bufStr.readLine();
            if (line == null)
                break;
            lineConsumer.accept(line);
        }
    }
}
