/*
 * Presents a PropertyMap's entries as a set computed on demand: iteration walks the map's current
 * key set and pairs each key with the map's own get, so values follow any lookup rule the map
 * overrides, and size is the key set's size.
 */
package com.lorlator.util;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Map;

/**
 * The entries of a {@link PropertyMap}, built from its keys and its lookup; read-only.
 */
class EntrySetView extends AbstractSet<Map.Entry<String, String>> {
    final PropertyMap source;

    EntrySetView(PropertyMap source) {
        this.source = source;
    }

    @Override
    public final Iterator<Map.Entry<String, String>> iterator() {
        final Iterator<String> keys = source.keySet().iterator();
        return new Iterator<Map.Entry<String, String>>() {
            @Override
            public boolean hasNext() {
                return keys.hasNext();
            }

            @Override
            public Map.Entry<String, String> next() {
                String key = keys.next();
                // The value is looked up when next is called, and the immutable entry rejects
                // setValue.
                return new AbstractMap.SimpleImmutableEntry<String, String>(key, source.get(key));
            }
        };
    }

    @Override
    public final int size() {
        return source.keySet().size();
    }
}
