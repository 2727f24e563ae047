package com.lorlator.core;

import com.lorlator.api.action.ActionCategory;
import com.lorlator.api.action.ContentKind;
import com.lorlator.net.ActionResult;

import java.util.Map;

import javax.mail.internet.ContentType;

/**
 * An endpoint that answers page requests.
 */
public interface Endpoint {

    /**
     * Whether this endpoint can be executed.
     */
    boolean isEnabled();

    /**
     * The path prefix of this endpoint.
     */
    String getPathPrefix();

    /**
     * The content grouping for this endpoint.
     */
    ActionCategory getCategory();

    /**
     * The content kind of this endpoint.
     */
    ContentKind getRole();

    /**
     * The content types that this endpoint can answer.
     */
    Iterable<ContentType> getContentTypes();

    /**
     * Execute the action against an incoming request.
     */
    ActionResult handle(Map<String, String[]> parms, String remainder);
}
