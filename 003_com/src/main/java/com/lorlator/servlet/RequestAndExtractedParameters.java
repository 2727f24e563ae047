/*
 * Pairs an HttpServletRequest with a parameter map taken either straight from the request or from
 * a ParsedFormDataRequest, so callers read parameters the same way for both. Lookups return the
 * first value of an array entry, and the map is handed out only as a read-only view.
 */
package com.lorlator.servlet;

import com.google.common.base.Optional;

import java.util.Collections;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public final class RequestAndExtractedParameters {

    public final HttpServletRequest request;
    private final Map<?, ?> parameterMap;

    private RequestAndExtractedParameters(HttpServletRequest request, Map<?, ?> parameterMap) {
        this.request = request;
        this.parameterMap = parameterMap;
    }

    /**
     * Takes a request and pulls the parameter map from it
     */
    public static RequestAndExtractedParameters from(HttpServletRequest request) {
        return new RequestAndExtractedParameters(request, request.getParameterMap());
    }

    /**
     * Pulls the parameter map and direct HTTP request from a parsed request
     */
    public static RequestAndExtractedParameters from(ParsedFormDataRequest request) {
        return new RequestAndExtractedParameters(request.request, request.parameterMap);
    }

    public final Optional<String> parameter(String key) {
        Object values = parameterMap.get(key);
        // Only String[] values count; a missing key or a value of any other type gives absent, and
        // with several values only the first is returned.
        if (values instanceof String[]) {
            return Optional.of(((String[]) values)[0]);
        }
        return Optional.absent();
    }

    public final Map<?, ?> getParameterMap() {
        // The view blocks writes made through it, but later changes to the underlying map still
        // show through.
        return Collections.unmodifiableMap(parameterMap);
    }
}
