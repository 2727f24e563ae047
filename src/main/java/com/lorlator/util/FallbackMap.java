package com.lorlator.util;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * A {@link PropertyMap} that looks a key up in the primary map first and in the fallback map
 * when the primary has no value for it; its keys are those of both.
 */
class FallbackMap extends PropertyMap {
    final PropertyMap owner;
    final PropertyMap primary;
    final Map<String, String> fallback;

    FallbackMap(PropertyMap owner, PropertyMap primary, Map<String, String> fallback) {
        this.owner = owner;
        this.primary = primary;
        this.fallback = fallback;
    }

    @Override
    public String get(Object key) {
        String value = primary.get(key);
        // A null from the primary, for a missing key or one mapped to null, falls through to the
        // fallback, so the primary cannot hide a fallback value.
        return value != null ? value : fallback.get(key);
    }

    @Override
    public Set<String> keySet() {
        // Primary keys come first in their order, then fallback keys not already present; a key
        // held by both appears once.
        Set<String> keys = new LinkedHashSet<String>(primary.keySet());
        keys.addAll(fallback.keySet());
        // Each call builds a new set, so changing it touches neither map.
        return keys;
    }
}
