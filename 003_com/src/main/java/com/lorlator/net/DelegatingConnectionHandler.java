/*
 * Hands each connection to the wrapped ResponseReader and returns its result unchanged, while
 * isDelegating always reports true.
 */
package com.lorlator.net;

import java.io.IOException;
import java.net.URLConnection;

final class DelegatingConnectionHandler<T> extends ConnectionHandler<T> {
    final ResponseReader<T> delegate;

    DelegatingConnectionHandler(ResponseReader<T> delegate) {
        this.delegate = delegate;
    }

    @Override
    public final boolean isDelegating() {
        return true;
    }

    @Override
    public final T parse(URLConnection urlConnection)
            throws IOException {
        // IOExceptions thrown by the reader propagate to the caller.
        return delegate.parse(urlConnection);
    }
}
