/*
 * Immutable holder that carries the per-request session context, request URI, screen layout and
 * time zone as one value. Its public final fields are set only by the constructor.
 */
package com.lorlator.report;

import com.lorlator.core.ContextManager;
import com.lorlator.screen.Layout;

import java.net.URI;
import java.util.TimeZone;

public final class RequestContext {
    public RequestContext(
        ContextManager    session,
        URI          uri,
        Layout       layout,
        TimeZone     timeZone   ) {
        this.session  = session;
        this.uri      = uri;
        this.layout   = layout;
        this.timeZone = timeZone;

    }

    public final ContextManager    session;
    public final URI          uri;
    public final Layout       layout;
    public final TimeZone     timeZone;

}
