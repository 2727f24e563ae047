/*
 * Guava Function that turns each input object into a map by passing it to the wrapped
 * ResultMapper's toMap.
 */
package com.lorlator.dao;

import com.google.common.base.Function;

import java.util.Map;

class MapperFunction implements Function<Object, Map<String, Object>>
{
    final ResultMapper delegate;
    
    MapperFunction(final ResultMapper delegate)
    {
        this.delegate = delegate;
    }

    @Override
    public Map<String, Object> apply(final Object input)
    {
        return delegate.toMap(input);
    }
}
