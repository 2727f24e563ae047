/*
 * Maps an ItemKey to its name and backs ItemKey.NAME_EXTRACTOR.
 */
package com.lorlator.appl.filter;

import com.google.common.base.Function;

final class KeyNameFunction implements Function<ItemKey, String> {
    @Override
    public String apply(ItemKey key) {
        return key.getName();
    }
}
