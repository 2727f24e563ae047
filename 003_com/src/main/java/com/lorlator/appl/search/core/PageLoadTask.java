/*
 * Runs one search page load and returns the found list paired with a total count. Partial loads,
 * the all-rows page size, or enabled searcher options load everything in one call, and the total
 * is the size of that list. Otherwise only the requested offset and limit are fetched, and the
 * total comes from the query.
 */
package com.lorlator.appl.search.core;

import com.google.common.base.Optional;
import com.lorlator.appl.user.PageSize2;
import com.lorlator.util.Pair;
import com.lorlator.util.callable.UncheckedCallable;

import java.util.List;

class PageLoadTask implements UncheckedCallable {

    final SearchQuery query;

    final boolean partial;

    final int limit;

    final int offset;

    final SearchEngine searcher;

    PageLoadTask(SearchEngine searcher, SearchQuery query, boolean partial,
            int limit, int offset) {
        this.searcher = searcher;
        this.query = query;
        this.partial = partial;
        this.limit = limit;
        this.offset = offset;
    }

    @Override
    public Pair call() {
        SearchCriteria sc = searcher.buildCriteria(query);
        if(this.partial || this.limit == PageSize2.ALL.getValue() || searcher.options.isEnabled()) {
            // load everything in one go; the total is the size of the loaded list
            List foundList = searcher.search(sc, 1, PageSize2.ALL.getValue(),
                    this.partial);
            final Optional<Integer> total = Optional.of(foundList.size());
            return Pair.of(foundList, total);

        } else {
            final List found = searcher.search(sc, this.offset,
                    this.limit, this.partial);
            // Here the loaded list holds only one page, so its size cannot serve as the total.
            final Optional<Integer> total = Optional.of(this.query.getTotalCount());
            return Pair.of(found, total);
        }
    }
}
