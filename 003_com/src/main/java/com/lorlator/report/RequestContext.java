package com.lorlator.report;

import com.lorlator.core.AppContext;
import com.lorlator.screen.Layout;

import java.net.URI;
import java.util.TimeZone;

public final class RequestContext {
    public RequestContext(
        AppContext    session,
        URI          uri,
        Layout       layout,
        TimeZone     timeZone   ) {
        this.session  = session;
        this.uri      = uri;
        this.layout   = layout;
        this.timeZone = timeZone;

    }

    public final AppContext    session;
    public final URI          uri;
    public final Layout       layout;
    public final TimeZone     timeZone;

}
