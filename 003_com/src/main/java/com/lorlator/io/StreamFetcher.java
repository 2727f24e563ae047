/*
 * Opener that decodes the spec's stream with the spec's charset and passes the Reader to consume.
 */
package com.lorlator.io;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

public abstract class StreamFetcher implements Opener {

    protected StreamFetcher() {
    }

    @Override
    public final com.lorlator.net.Content open(Content spec) throws IOException {
        // The finally block closes the reader, and with it the spec's stream, even if consume
        // throws; open then returns null.
        InputStreamReader reader = new InputStreamReader(spec.stream, spec.charset);
        try {
            consume(reader);
        } finally {
            reader.close();
        }
        return null;
    }

    protected abstract void consume(Reader in);

}
