package com.lorlator.appl.transcript;

import com.google.common.base.Predicate;

import java.sql.Timestamp;

/**
 * Accepts passing records entered before the cutoff that are either recent enough, when repeats
 * are disallowed, or eligible at the cutoff.
 */
class TimedMatchPredicate implements Predicate<TranscriptRecord> {
    final Timestamp since;
    final String term;
    final String subject;
    final TranscriptBuilder2 builder;

    TimedMatchPredicate(final TranscriptBuilder2 builder, final Timestamp since, final String term, final String subject) {
        this.builder = builder;
        this.since = since;
        this.term = term;
        this.subject = subject;
    }

    @Override
    public boolean apply(final TranscriptRecord r) {
        // The entry date must be strictly before since, while the eligibility check uses the
        // update date not before since.
        return r != null && ((!builder.isAllowRepeats() && builder.withinDays(r, builder.maxDays)) || this.builder.isEligibleAt(r, this.since)) && builder.matchesCourse(r, term, subject) && builder.isBefore(r, since) && builder.isPassing(r) && builder.passesCurrentFilter(r) && builder.isEnrolled(r);
    }
}
