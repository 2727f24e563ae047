/*
 * Guava predicate that accepts a descriptor whose key equals the given key exactly; the given key
 * must be non-null.
 */
package com.lorlator.appl.permission;

import com.google.common.base.Predicate;

final class KeyPredicate implements Predicate<ObjectDescriptor> {
    final String key;

    KeyPredicate(String key) {
        this.key = key;
    }

    public boolean apply(ObjectDescriptor desc) {
        return key.equals(desc.getKey());
    }
}
