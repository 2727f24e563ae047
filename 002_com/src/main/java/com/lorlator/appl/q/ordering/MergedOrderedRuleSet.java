/*
 * Extends the ordered candidate list with the combined section records found for the query's user
 * and course code. It merges the two lists into a single descending order.
 */
package com.lorlator.appl.q.ordering;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Ordering;
import com.lorlator.appl.query.QueryContext;
import com.lorlator.appl.query.engine.QueryRequest;
import com.lorlator.dao.progress.CompletionRecord;

import java.util.List;

public class MergedOrderedRuleSet extends OrderedRuleSet
        implements CandidateSource {

    public MergedOrderedRuleSet(QueryContext theContext) {
        super(theContext);
    }

    @Override
    public List<CompletionRecord> listCandidates(QueryRequest theQuery) {

        List<CompletionRecord> directMatches = super.listCandidates(theQuery);

        List<CompletionRecord> termMatches = findByTerm(theQuery.getUserId(), theQuery.getCourseCode());

        // With no combined records, the parent's list is returned unchanged.
        if (termMatches.isEmpty()) {
            return directMatches;
        }

        // merge both lists in the default order
        Ordering<CompletionRecord> ordering = Ordering.from(
                OrderedRuleSet.DEFAULT_ORDER).reverse();

        // mergeSorted needs every input sorted by the same ordering. The parent list is already
        // sorted by the reversed default order, and the term list is sorted here to match.
        // Duplicates are kept, and the result is an immutable copy.
        Iterable<CompletionRecord> ordered = Iterables.mergeSorted(
                ImmutableList.of(directMatches, ordering.sortedCopy(termMatches)), ordering);

        // create immutable list of sorted items
        return ImmutableList.copyOf(ordered);
    }

    /**
     * The finder searches catalog courses that list the query's course code and belong to the
     * student's plan.
     */
    List<CompletionRecord> findByTerm(String studentId, String termCode) {
        SectionCandidateFinder candFinder = new SectionCandidateFinder(context);
        return candFinder.findCandidates(studentId, termCode);
    }

}
