package com.lorlator.util;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A {@link PropertyMap} of the keys of the source map that start with the prefix, each with the
 * prefix taken off.
 */
class PrefixedMap extends PropertyMap {
    final PropertyMap owner;
    final PropertyMap source;
    final String prefix;

    PrefixedMap(PropertyMap owner, PropertyMap source, String prefix) {
        this.owner = owner;
        this.source = source;
        this.prefix = prefix;
    }

    @Override
    public String get(Object key) {
        // With the prefix "mail.", get("host") reads "mail.host"; a key that is not a String gives
        // null.
        return key instanceof String ? source.get(prefix + key) : null;
    }

    @Override
    public Set<String> keySet() {
        // A new set is made on each call, in the source's order; changing it leaves both maps as
        // they are.
        Set<String> keys = new LinkedHashSet<String>();
        for (String key : source.keySet()) {
            if (key.startsWith(prefix)) {
                keys.add(key.substring(prefix.length()));
            }
        }
        return keys;
    }
}
