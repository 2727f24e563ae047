package com.lorlator.resource;

import java.io.InputStream;
import java.nio.charset.Charset;

/**
 * <p>
 * Contextual information used by some {@link Processor}s to process the stream
 * for a given named input.
 * </p>
 */
public final class InputContext {
    public final String name;
    public final Charset charset;
    public final InputStream stream;

    public InputContext(final String name, final Charset charset, final InputStream stream) {
        this.name = name;
        this.charset = charset;
        this.stream = stream;
    }
}
