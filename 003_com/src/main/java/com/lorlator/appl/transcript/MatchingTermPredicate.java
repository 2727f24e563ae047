/*
 * Guava predicate built by TranscriptResolver2.matchingTerm. It accepts a non-null entry only when
 * the entry matches the term and department, takes effect at or after the given time, qualifies
 * under the resolver's status rules, passes the mine-only filter and passes the restricted-code
 * filter. Each check calls back into the resolver, so the resolver's flags at apply time decide
 * the result.
 */
package com.lorlator.appl.transcript;

import com.google.common.base.Predicate;

import java.sql.Timestamp;

class MatchingTermPredicate implements Predicate<TranscriptEntry3> {
    final String term;
    final String department;
    final Timestamp time;
    final TranscriptResolver2 resolver;

    MatchingTermPredicate(TranscriptResolver2 resolver, String term, String department, Timestamp time) {
        this.resolver = resolver;
        this.term = term;
        this.department = department;
        this.time = time;
    }

    @Override
    public boolean apply(TranscriptEntry3 entry) {
        // Null is rejected before any resolver check dereferences the entry.
        if (entry == null) {
            return false;
        } else {
            return this.resolver.matchesCourse(entry, this.term, this.department)
                   && this.resolver.effectiveNotBefore(entry, this.time) && this.resolver.isQualifying(entry)
                   && this.resolver.passesMineOnly(entry) && this.resolver.isAllowedCode(entry);
        }
    }
}
