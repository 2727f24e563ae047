/*
 * Runs a catalog search for learning objects from fixed keywords, client context, guest flag and
 * optional date range, and returns the matching results. search builds a request, sets the sort
 * order and date bounds, loads the user and access scope, sets paging and the search source, then
 * executes the query. searchWithResults pairs each result with a ResultWrapper through
 * ResultMapper, and the two named searches fix the sort to creation date or relevance, both
 * descending. A static ViewContext array is shared by every instance.
 */
package com.lorlator.appl.catalog.search;

import com.google.common.collect.Lists;
import com.lorlator.hierarchy.Clock;
import com.lorlator.appl.search.sort.LuceneSortOption;
import com.lorlator.appl.user.Scope2;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.core.ClientContext;
import com.lorlator.core.index.module.LearningObjectSearchRequest;
import com.lorlator.core.index.module.LearningObjectSearchResult;
import com.lorlator.core.index.module.LearningObjectSearchQuery;
import com.lorlator.core.index.module.SearchSource;
import com.lorlator.core.index.module.SearchExecutor;
import com.lorlator.util.Pair;
import com.lorlator.view.ViewContext;
import com.lorlator.view.catalog.manager.StaticLearningModuleSortColumn;
import com.lorlator.view.catalogviewer.RequestBuilder;
import com.lorlator.view.component.table.ColumnSorting;

import java.sql.Connection;
import java.util.Date;
import java.util.List;

public final class CatalogSearch {
    public final ContextManager contextManager;
    public final Connection connection;
    public final ClientContext context;
    public final boolean guestAccess;
    public final String keywords;
    /**
     * Either bound may be null, and a null bound is simply not applied, so one bound alone gives
     * an open-ended range.
     */
    private final Date rangeStart;
    private final Date rangeEnd;
    /**
     * Static, so a call to setCachedViews changes what search sees in every instance.
     */
    private static ViewContext[] cachedViews;
    private static final String lookupKey;
    public CatalogSearch(final ContextManager contextManager, final Connection connection, final ClientContext context, final boolean guestAccess, final String keywords, final Date rangeStart, final Date rangeEnd) {
        this.contextManager = contextManager;
        this.connection=connection;
        this.context = context;
        this.guestAccess = guestAccess;
        this.keywords = keywords;
        this.rangeStart = rangeStart;
        this.rangeEnd = rangeEnd;
    }

    /**
     * Every call builds a fresh request from the final fields, so one instance can be reused with
     * different sort options and limits.
     */
    public final List<LearningObjectSearchResult> search(final Pair<? extends LuceneSortOption, ColumnSorting> option, final Integer num) {
        final LearningObjectSearchRequest q = RequestBuilder.buildRequest(contextManager, connection, context, keywords);
        ViewContext[] views = CatalogSearch.getCachedViews();
        q.setSortOption(option);
        if (rangeStart != null) {
            // Clock normalizes the start date before it is set on the request.
            q.setDateRangeStart(Clock.toRangeStart(rangeStart));
        }
        if (rangeEnd != null) {
            q.setDateRangeEnd(Clock.toRangeEnd(rangeEnd));
        }
        // The user is loaded from the id the built request carries, not passed in by the caller.
        final User user = User.load(contextManager, connection, q.getUserId());
        final LearningObjectSearchQuery query = new LearningObjectSearchQuery(q);
        // The access scope depends on guestAccess and is paired with the loaded user.
        query.setScope(context.resolveAccess(connection, guestAccess), user);
        // A null num asks for every result on page one instead of a sized page.
        if (num == null) {
            // no limit given: fetch all results
            query.setPageScope(1,Scope2.ALL);
            if (views == null) {
                ViewContext.lookup(CatalogSearch.lookupKey);
                query.setPage(1,num);
            }
        }
        else {
            // For example, num = 10 requests page 1 with 10 results.
            query.setPage(1,num);
        }
        query.setSource(SearchSource.API_OR_GADGET);
        return new SearchExecutor(contextManager).execute(query).getResults();
    }

    public final List<Pair<LearningObjectSearchResult, ResultWrapper>> searchWithResults(final Pair<? extends LuceneSortOption, ColumnSorting> option, final Integer num) {
        // Lists.transform returns a lazy view, so ResultMapper runs again on each element access
        // rather than once up front.
        return Lists.transform(this.search(option, num), new ResultMapper(this));
    }

    public final List<Pair<LearningObjectSearchResult, ResultWrapper>> searchNewest(final Integer num) {
        return this.searchWithResults(Pair.of(StaticLearningModuleSortColumn.CREATED_ON, ColumnSorting.DESC), num);
    }

    public final List<Pair<LearningObjectSearchResult, ResultWrapper>> searchByRelevance(final Integer num) {
        return this.searchWithResults(Pair.of(StaticLearningModuleSortColumn.RELEVANCE, ColumnSorting.DESC), num);
    }

    public static void setCachedViews(final ViewContext[] cachedViews) {
        CatalogSearch.cachedViews =cachedViews;
    }

    public static ViewContext[] getCachedViews() {
        return CatalogSearch.cachedViews;
    }

    static {
        // Runs once at class load and leaves a four-slot array of null entries, so getCachedViews
        // is non-null until someone passes null to setCachedViews.
        setCachedViews(new ViewContext[4]);
        lookupKey = "".intern();
    }
}
