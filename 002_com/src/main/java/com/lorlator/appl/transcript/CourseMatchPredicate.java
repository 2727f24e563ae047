/*
 * Accepts a non-null entry when the builder reports that it matches the term and subject, is
 * countable, passes the mine-only check and has an allowed code; unlike the timed and since
 * predicates, it applies no date test.
 */
package com.lorlator.appl.transcript;

import com.google.common.base.Predicate;

class CourseMatchPredicate implements Predicate<TranscriptEntry3> {
    final String term;
    final String subject;
    final TranscriptResolver2 builder;

    CourseMatchPredicate(final TranscriptResolver2 builder, final String term, final String subject) {
        this.builder = builder;
        this.term = term;
        this.subject = subject;
    }

    @Override
    public boolean apply(final TranscriptEntry3 r) {
        if (r == null) return false;
        return builder.matchesCourse(r, term, subject) && builder.isCountable(r) && builder.passesMineOnly(r) && builder.isAllowedCode(r);
    }
}
