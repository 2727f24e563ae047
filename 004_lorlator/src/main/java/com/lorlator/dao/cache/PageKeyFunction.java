/*
 * Gives the lower-cased code of a cached page's learning object, the key BasePageLoader stores
 * pages under.
 */
package com.lorlator.dao.cache;

import com.google.common.base.Function;

final class PageKeyFunction implements Function<CachedPage, String> {
    @Override
    public String apply(CachedPage page) {
        return page.getPage().getCode().toLowerCase();
    }
}
