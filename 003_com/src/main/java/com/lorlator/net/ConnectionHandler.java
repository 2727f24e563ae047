/*
 * Base for turning an opened URLConnection into a result of type T. noOp gives a handler that
 * reads nothing, of wraps a ResponseReader, and isDelegating tells callers which kind they hold.
 */
package com.lorlator.net;

import java.io.IOException;
import java.net.URLConnection;

abstract class ConnectionHandler<T> {

    abstract public boolean isDelegating();

    abstract public T parse(URLConnection urlConnection)
            throws IOException;

    static ConnectionHandler<Void> noOp() {
        return new NoOpConnectionHandler();
    }

    static <T> ConnectionHandler<T> of(ResponseReader<T> handler) {
        return new DelegatingConnectionHandler<T>(handler);
    }
}
