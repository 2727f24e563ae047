/*
 * Filter behind EntryCollector.collectAt. It accepts a non-null entry that is either current at
 * since or, when the builder does not include all, within builder.limit days. The entry must also
 * match the term and subject, pass effectiveBefore since, be passing, and pass the mine-only and
 * allowed-code checks.
 */
package com.lorlator.appl.transcript;

import com.google.common.base.Predicate;

import java.sql.Timestamp;

class TimedMatchPredicate implements Predicate<TranscriptEntry3> {
    final Timestamp since;
    final String term;
    final String subject;
    final TranscriptResolver2 builder;

    TimedMatchPredicate(final TranscriptResolver2 builder, final Timestamp since, final String term, final String subject) {
        this.builder = builder;
        this.since = since;
        this.term = term;
        this.subject = subject;
    }

    @Override
    public boolean apply(final TranscriptEntry3 r) {
        return r != null && ((!builder.isIncludeAll() && builder.withinDays(r, builder.limit)) || this.builder.isCurrentAt(r, this.since)) && builder.matchesCourse(r, term, subject) && builder.effectiveBefore(r, since) && builder.isPassing(r) && builder.passesMineOnly(r) && builder.isAllowedCode(r);
    }
}
