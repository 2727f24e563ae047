/*
 * Immutable holder that pairs a name and a charset with an input stream; this class never reads or
 * closes the stream.
 */
package com.lorlator.io;

import java.io.InputStream;
import java.nio.charset.Charset;

public final class Content {

    public Content(String name, Charset charset, InputStream stream) {
        this.name = name;
        this.charset = charset;
        this.stream = stream;
    }

    public final String name;
    public final Charset charset;
    public final InputStream stream;

}
