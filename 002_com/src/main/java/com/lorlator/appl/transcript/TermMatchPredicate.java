package com.lorlator.appl.transcript;

import com.google.common.base.Predicate;

/**
 * Matches records on the settings' rule id and on the builder's current term and subject.
 */
class TermMatchPredicate implements Predicate<TranscriptRecord> {
    final TranscriptBuilder2 builder;

    TermMatchPredicate(final TranscriptBuilder2 builder) {
        this.builder = builder;
    }

    @Override
    public boolean apply(final TranscriptRecord r) {
        // A null rule id never matches.
        return r.getRuleId() != null && r.getRuleId().equals(this.builder.getSettings().getId()) && this.builder.matchesCourse(r, builder.term, builder.subject);
    }
}
