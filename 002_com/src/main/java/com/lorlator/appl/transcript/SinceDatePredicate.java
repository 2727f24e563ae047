/*
 * Keeps a non-null entry for EntryCollector.collectListAt when the builder reports that it matches
 * the term and subject, passes effectiveNotBefore against the since cutoff, and passes the
 * qualifying, mine-only and allowed-code checks, evaluated left to right with short-circuiting.
 */
package com.lorlator.appl.transcript;

import com.google.common.base.Predicate;

import java.sql.Timestamp;

class SinceDatePredicate implements Predicate<TranscriptEntry3> {
    final String term;
    final String subject;
    final Timestamp since;
    final TranscriptResolver2 builder;

    SinceDatePredicate(final TranscriptResolver2 builder, final String term, final String subject, final Timestamp since) {
        this.builder = builder;
        this.term = term;
        this.subject = subject;
        this.since = since;
    }

    @Override
    public boolean apply(final TranscriptEntry3 r) {
        if (r == null) return false;
        return builder.matchesCourse(r, term, subject) && builder.effectiveNotBefore(r, since) && builder.isQualifying(r) && builder.passesMineOnly(r) && builder.isAllowedCode(r);
    }
}
