/*
 * Guava predicate built by TranscriptResolver2.validAtTime. A non-null entry must be either within
 * the day limit, which counts only while includeAll is off, or current at the given time. It must
 * also match the term and department, take effect strictly before the time, and pass isPassing,
 * the mine-only filter and the restricted-code filter.
 */
package com.lorlator.appl.transcript;

import com.google.common.base.Predicate;

import java.sql.Timestamp;

class ValidAtTimePredicate implements Predicate<TranscriptEntry3> {
    final Timestamp time;
    final String term;
    final String department;
    final TranscriptResolver2 resolver;

    ValidAtTimePredicate(TranscriptResolver2 resolver, Timestamp time, String term, String department) {
        this.resolver = resolver;
        this.time = time;
        this.term = term;
        this.department = department;
    }

    @Override
    public boolean apply(TranscriptEntry3 entry) {
        if (entry == null) {
            return false;
        } else {
            // Example: with includeAll on, the day window is skipped, so only isCurrentAt can
            // satisfy the first clause.
            return (!this.resolver.isIncludeAll() && this.resolver.withinDays(entry, this.resolver.limit)
                   || this.resolver.isCurrentAt(entry, this.time)) && this.resolver.matchesCourse(entry, this.term,
                   this.department) && this.resolver.effectiveBefore(entry, this.time)
                   && this.resolver.isPassing(entry) && this.resolver.passesMineOnly(entry)
                   && this.resolver.isAllowedCode(entry);
        }
    }
}
