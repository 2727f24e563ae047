/*
 * Maps a lookup result to its course code in lowercase, the key form used for result maps and the
 * cache.
 */
package com.lorlator.dao.lookup;

import com.google.common.base.Function;

final class ItemKeyFunction implements Function<LookupResult, String> {
    @Override
    public String apply(final LookupResult input) {
        return input.getItem().getCode().toLowerCase();
    }
}
