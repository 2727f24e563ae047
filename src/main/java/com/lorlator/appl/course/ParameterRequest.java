package com.lorlator.appl.course;

import java.util.AbstractMap;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * A request whose parameter map always gives each parameter's values as an array of strings,
 * whatever form the wrapped request keeps them in.
 */
public class ParameterRequest extends HttpServletRequestWrapper {
    final HttpServletRequest delegate;

    public ParameterRequest(final HttpServletRequest delegate) {
        super(delegate);
        this.delegate = delegate;
    }

    @Override
    public Map<String, String[]> getParameterMap() {
        // A new map on each call, read through the entry set; put is refused, as AbstractMap does
        // not support it.
        return new AbstractMap<String, String[]>() {
            @Override
            public Set<Map.Entry<String, String[]>> entrySet() {
                // Every lookup goes through this set, so get scans the entries one by one.
                return new ParameterMapEntrySet(ParameterRequest.this);
            }
        };
    }
}
