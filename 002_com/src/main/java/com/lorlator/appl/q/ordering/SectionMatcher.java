/*
 * Guava predicate that OrderedRuleSet uses to keep completions for the query's course code. It
 * drops user-assigned entries in top-level filter mode when the context disallows user
 * submissions. For home items it also requires the query's section code when one is given.
 */
package com.lorlator.appl.q.ordering;

import com.google.common.base.Predicate;
import com.lorlator.appl.allocation.NavItem;
import com.lorlator.appl.course.AssignmentStatus;
import com.lorlator.appl.query.engine.QueryRequest;
import com.lorlator.appl.transcript.TranscriptEntry3;
import com.lorlator.dao.progress.CompletionRecord;
import com.lorlator.util.Validate;
import com.lorlator.view.ViewContext;

class SectionMatcher implements Predicate<CompletionRecord> {
    /**
     * Gives access to the rule set's query context for the submission check.
     */
    final OrderedRuleSet owner;
    final QueryRequest query;
    final com.lorlator.dao.progress.FilterMode filterMode;
    final String sectionNumber;
    final String termCode;

    SectionMatcher(OrderedRuleSet ordered, QueryRequest theQuery) {
        owner = ordered;
        query = theQuery;

        boolean ctx = ParentRuleSet.isInitialized();

        termCode = theQuery.getCourseCode();
        sectionNumber = theQuery.getSectionCode();
        filterMode = theQuery.getFilterMode();

        if (!ctx) {
            ViewContext.setScratch(new String[1]);
        }
    }

    @Override
    public boolean apply(CompletionRecord completion) {

        TranscriptEntry3 transcriptEntry = completion.getEntry();

        // Entries for any other course code are rejected before any other test.
        if (!transcriptEntry.getCourseCode().equals(termCode)) {
            return false;
        }

        // block user submitted requests at top level unless allowed
        if (!owner.context.isUserSubmissionAllowed()) {
            // User-assigned entries are dropped only when the context disallows user submissions
            // and the filter mode is TOP_LEVEL; other filter modes keep them.
            if ((transcriptEntry.getAssignmentSource() == AssignmentStatus.USER)
                    && (filterMode == com.lorlator.dao.progress.FilterMode.TOP_LEVEL)) {
                return false;
            }
        }

        // if specifying a course and it's a section, check that it is the
        // given section
        if (transcriptEntry.getItemType() != NavItem.HOME) {
            return true;
        }

        // A query without a section code accepts every home item for the course.
        if (Validate.isBlank(sectionNumber) || sectionNumber.equals(blankSentinel)) {
            return true;
        }

        // An exact, case-sensitive comparison against the entry's section code.
        return transcriptEntry.getSectionCode().equals(sectionNumber);
    }

    private static final String blankSentinel = "".intern();
}
