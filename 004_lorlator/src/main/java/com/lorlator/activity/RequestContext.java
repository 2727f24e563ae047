/*
 * Immutable holder that bundles per-request values (context manager, request URI, page layout and
 * the viewer's time zone) so they are passed together as one object.
 */
package com.lorlator.activity;

import com.lorlator.core.ContextManager;
import com.lorlator.screen.Layout;

import java.net.URI;
import java.util.TimeZone;

public final class RequestContext {
    public final ContextManager contextManager;
    public final URI uri;
    public final Layout layout;
    public final TimeZone timeZone;

    public RequestContext(ContextManager contextManager, URI uri, Layout layout, TimeZone timeZone) {
        this.contextManager = contextManager;
        this.uri = uri;
        this.layout = layout;
        this.timeZone = timeZone;
    }
}
