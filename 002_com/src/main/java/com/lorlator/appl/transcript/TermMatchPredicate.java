package com.lorlator.appl.transcript;

import com.google.common.base.Predicate;

/**
 * Matches records on the query's course code name and on the builder's current term and subject.
 */
class TermMatchPredicate implements Predicate<TranscriptEntry3> {
    final TranscriptResolver2 builder;

    TermMatchPredicate(final TranscriptResolver2 builder) {
        this.builder = builder;
    }

    @Override
    public boolean apply(final TranscriptEntry3 r) {
        // A null rule id never matches.
        return TranscriptEntry3.titleFunction.apply(r) != null && TranscriptEntry3.titleFunction.apply(r).equals(this.builder.getQuery().getCourseCodeName()) && this.builder.matchesCourse(r, builder.term, builder.department);
    }
}
