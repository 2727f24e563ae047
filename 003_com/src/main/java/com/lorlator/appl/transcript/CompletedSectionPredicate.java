/*
 * Keeps entries whose title equals the query's course code name and that match the resolver's
 * current term and department; load and isLinkedTo use it.
 */
package com.lorlator.appl.transcript;

import com.google.common.base.Predicate;

class CompletedSectionPredicate implements Predicate<TranscriptEntry3> {
    final TranscriptResolver2 resolver;

    CompletedSectionPredicate(TranscriptResolver2 resolver) {
        this.resolver = resolver;
    }

    @Override
    public boolean apply(TranscriptEntry3 entry) {
        String title = TranscriptEntry3.titleFunction.apply(entry);
        // A null title is rejected before equals, so untitled entries never match.
        return title != null && title.equals(this.resolver.getQuery().getCourseCodeName())
               && this.resolver.matchesCourse(entry, this.resolver.term, this.resolver.department);
    }
}
