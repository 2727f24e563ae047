package com.lorlator.appl.transcript;

import com.google.common.base.Predicate;

/**
 * Entries whose title equals the query's course code name and that match the current term and
 * department.
 */
class CompletedSectionPredicate implements Predicate<TranscriptEntry> {
    final TranscriptResolver2 resolver;

    CompletedSectionPredicate(TranscriptResolver2 resolver) {
        this.resolver = resolver;
    }

    @Override
    public boolean apply(TranscriptEntry entry) {
        return entry.getTitle() != null && entry.getTitle().equals(this.resolver.getQuery().getCourseCodeName())
               && this.resolver.matchesCourse(entry, this.resolver.term, this.resolver.department);
    }
}
