/*
 * A paged result whose count must always be passed in explicitly rather than derived from the
 * list.
 */
package com.lorlator.appl.search;

import com.google.common.base.Optional;

import java.util.List;

public class SizedPagedResult<T> extends PagedResult<T> {

    public SizedPagedResult(final List<T> items, final Optional<Integer> count) {
        super(items, count);
    }
}
