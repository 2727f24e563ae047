/*
 * Filters enrollment batches for the resolvers' builder lists, keeping batches whose code equals
 * the resolver's current term.
 */
package com.lorlator.appl.transcript;

import com.google.common.base.Predicate;
import com.lorlator.appl.catalog.submission.Batch;

class SameCodePredicate implements Predicate<Batch> {
    final TranscriptResolver2 resolver;

    SameCodePredicate(TranscriptResolver2 resolver) {
        this.resolver = resolver;
    }

    @Override
    public boolean apply(Batch batch) {
        return batch.getCode().equals(this.resolver.term);
    }
}
