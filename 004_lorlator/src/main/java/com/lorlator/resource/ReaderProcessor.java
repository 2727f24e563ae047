/*
 * Decodes the input stream with the context's charset and hands the reader to consume; process
 * always returns null and closes the reader, and with it the stream, even when consume throws.
 */
package com.lorlator.resource;

import com.lorlator.net.Response2;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Processor with reading
 * 
 */
public abstract class ReaderProcessor implements Processor {
    protected ReaderProcessor() {
    }

    @Override
    public final Response2 process(final InputContext ctx) throws IOException {
        final Reader reader = new InputStreamReader(ctx.stream, ctx.charset);
        try {
            consume(reader);
            return null;
        } finally {
            reader.close();
        }
    }

    protected abstract void consume(Reader reader);
}
