/*
 * Lists the user's completions that pass SectionMatcher for the query, sorted in reverse
 * CompletionComparator order, so the greatest element comes first.
 */
package com.lorlator.appl.q.ordering;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.google.common.collect.Ordering;
import com.lorlator.appl.query.QueryContext;
import com.lorlator.appl.query.engine.QueryRequest;
import com.lorlator.dao.progress.CompletionRecord;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;

public class OrderedRuleSet extends ParentRuleSet implements
        CandidateSource {

    public OrderedRuleSet(QueryContext theContext) {
        super(theContext);
    }

    @Override
    public List<CompletionRecord> listCandidates(QueryRequest theQuery) {
        // The parent supplies every completion the context holds for the query's user.
        List<CompletionRecord> allCompletions = super
                .listCandidates(theQuery);

        // keep only the entries matching the query
        List<CompletionRecord> allCompletedCourses = filterByMatch(allCompletions, theQuery);

        // sort by the default order, reversed
        return Ordering.from(DEFAULT_ORDER).reverse()
                .sortedCopy(allCompletedCourses);
    }

    private List<CompletionRecord> filterByMatch(final List<CompletionRecord> allCompletions,
            final QueryRequest query) {
        final Predicate<CompletionRecord> matcher = new SectionMatcher(this, query);
        // Collections2.filter returns a live view; copying it into a new list detaches the result
        // from the source.
        Collection<CompletionRecord> matches = Collections2.filter(allCompletions, matcher);
        return Lists.newArrayList(matches);
    }

    /**
     * Shared with subclasses so that merged lists follow the same order.
     */
    protected static final Comparator<CompletionRecord> DEFAULT_ORDER = new CompletionComparator();
}
