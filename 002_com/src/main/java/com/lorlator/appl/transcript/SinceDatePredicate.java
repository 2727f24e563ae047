package com.lorlator.appl.transcript;

import com.google.common.base.Predicate;

import java.sql.Timestamp;

/**
 * Accepts accepted records, by the builder's rules, entered on or after the cutoff.
 */
class SinceDatePredicate implements Predicate<TranscriptRecord> {
    final String term;
    final String subject;
    final Timestamp since;
    final TranscriptBuilder2 builder;

    SinceDatePredicate(final TranscriptBuilder2 builder, final String term, final String subject, final Timestamp since) {
        this.builder = builder;
        this.term = term;
        this.subject = subject;
        this.since = since;
    }

    @Override
    public boolean apply(final TranscriptRecord r) {
        if (r == null) return false;
        // Which statuses are accepted depends on the builder, since the reenroll subclass also
        // accepts countable ones.
        return builder.matchesCourse(r, term, subject) && builder.isNotBefore(r, since) && builder.isAccepted(r) && builder.passesCurrentFilter(r) && builder.isEnrolled(r);
    }
}
