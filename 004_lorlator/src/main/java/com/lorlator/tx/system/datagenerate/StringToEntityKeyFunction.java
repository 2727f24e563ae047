/*
 * Guava Function that wraps each input string in a new EntityKey, usable wherever a Function from
 * String to EntityKey is expected.
 */
package com.lorlator.tx.system.datagenerate;

import com.google.common.base.Function;
import com.lorlator.appl.entity.EntityKey;

// maps a string to an EntityKey
final class StringToEntityKeyFunction implements Function<String,EntityKey> {
    @Override
    public EntityKey apply(String value) {
        return new EntityKey(value);
    }
}
