/*
 * Holds one page of items together with an optional total count, where the one-argument
 * constructor derives that count from the list itself.
 */
package com.lorlator.appl.search;

import com.google.common.base.Optional;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

public class PagedResult<T> {
    private final List<T> items;
    private final Optional<Integer> count;

    public PagedResult(final List<T> items) {
        // CollectionUtils.size counts a null list as zero, so the count is then 0 rather than
        // absent.
        this(items, Optional.of(CollectionUtils.size(items)));
    }

    public PagedResult(final List<T> items, final Optional<Integer> count) {
        this.items = items;
        this.count = count;
    }

    public List<T> getItems() {
        return items;
    }

    public Optional<Integer> getCount() {
        return count;
    }
}
