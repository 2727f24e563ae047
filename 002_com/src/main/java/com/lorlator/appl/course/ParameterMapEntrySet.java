/*
 * Presents the wrapped request's parameter map as a set of entries. Iteration wraps the delegate
 * map's entry iterator in a MappedEntryIterator, and size reads the delegate map on every call, so
 * both follow the current parameters.
 */
package com.lorlator.appl.course;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Map;

/**
 * A map entry set for the request parameter map.
 *
 */
class ParameterMapEntrySet extends AbstractSet<Map.Entry<String, String[]>> {
    final ParameterRequest request;

    ParameterMapEntrySet(final ParameterRequest request) {
        this.request = request;
    }

    @Override
    public final Iterator<Map.Entry<String, String[]>> iterator() {
        final Iterator<Map.Entry<String, String[]>> entries = this.request.delegate.getParameterMap().entrySet().iterator();
        return new MappedEntryIterator(this, entries);
    }

    @Override
    public final int size() {
        return this.request.delegate.getParameterMap().size();
    }
}
