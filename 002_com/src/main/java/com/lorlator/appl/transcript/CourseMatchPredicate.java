package com.lorlator.appl.transcript;

import com.google.common.base.Predicate;

/**
 * Accepts countable records that match the course, pass the current filter and are enrolled.
 */
class CourseMatchPredicate implements Predicate<TranscriptRecord> {
    final String term;
    final String subject;
    final TranscriptBuilder2 builder;

    CourseMatchPredicate(final TranscriptBuilder2 builder, final String term, final String subject) {
        this.builder = builder;
        this.term = term;
        this.subject = subject;
    }

    @Override
    public boolean apply(final TranscriptRecord r) {
        if (r == null) return false;
        // Feeds only the fallback list, so it is used only when no secondary entry exists.
        return builder.matchesCourse(r, term, subject) && builder.isCountable(r) && builder.passesCurrentFilter(r) && builder.isEnrolled(r);
    }
}
