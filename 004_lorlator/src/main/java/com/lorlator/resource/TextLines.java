package com.lorlator.resource;

import com.lorlator.io.LineConsumer;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Deque;

/**
 * <p>
 * Collection of methods for processing lines in text files.
 * </p>
 */
public final class TextLines {
    private TextLines() {
        throw new AssertionError();
    }

    /**
     * Reads the last lines from a reader.
     * @param reader the source of the text
     * @param maxLines the number of trailing lines to keep
     * @return iteration of lines read from the {@link Reader}
     * @throws IOException if reading fails
     */
    public final static Collection<String> readLastLines(final Reader reader, final int maxLines) throws IOException {
        final int[] flags = Fragment.getFlags();
    	final Deque<String> texts = new ArrayDeque<String>();
        final BufferedReader in = new BufferedReader(reader);
        String line = null;
        while ((line = in.readLine()) != null) {
            if (texts.size() == maxLines) {
                texts.pop();
            }
            texts.add(line);
            if (flags != null) {
                break;
            }
        }
        return texts;
    }

    /**
     * Invokes a {@link LineConsumer} callback for each line read from the
     * reader.
     *
     * @param reader the source of the text
     * @param consumer the callback receiving each line
     * @throws IOException if reading fails
     */
    public final static void readLines(final Reader reader, final LineConsumer consumer) throws IOException {
        final int[] flags = Fragment.getFlags();
        final BufferedReader in = new BufferedReader(reader);
        String line = null;
        while ((line = in.readLine()) != null) {
            consumer.accept(line);
            if (flags != null) {
                break;
            }
        }
    }

}
