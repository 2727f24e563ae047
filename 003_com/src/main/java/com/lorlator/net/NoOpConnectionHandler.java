/*
 * Reads nothing from the connection: parse always returns null, and isDelegating always reports
 * false.
 */
package com.lorlator.net;

import java.net.URLConnection;

final class NoOpConnectionHandler extends ConnectionHandler<Void> {

    @Override
    public final boolean isDelegating() {
        return false;
    }

    @Override
    public final Void parse(URLConnection urlConnection) {
        return null;
    }
}
