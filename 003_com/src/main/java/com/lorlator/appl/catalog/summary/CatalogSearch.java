/*
 * Runs a learning-object search limited to the current user's scope and an optional date window,
 * and can pair each hit with its dates and picture. search builds a request from the session,
 * connection, render options and language, then applies the sort and date bounds. It then loads
 * the user named by that request, sets scope, paging and search type, and returns the service's
 * results. searchWithMetadata maps that list through ResultMetadataMapper, while searchNewest and
 * searchByRelevance fix the sort to created-on or relevance, descending. Every instance field is
 * final and set once in the constructor.
 */
package com.lorlator.appl.catalog.summary;

import com.google.common.collect.Lists;
import com.lorlator.hierarchy.Clock;
import com.lorlator.appl.search.core.SortOption;
import com.lorlator.appl.user.PageSize2;
import com.lorlator.appl.user.User;
import com.lorlator.core.ContextManager;
import com.lorlator.core.RenderOptions;
import com.lorlator.core.index.module.LearningObjectSearchRequest;
import com.lorlator.core.index.module.LearningObjectSearchResult;
import com.lorlator.core.index.module.LearningObjectSearchRequestBuilder;
import com.lorlator.core.index.module.SearchType;
import com.lorlator.core.index.module.LearningObjectSearchService;
import com.lorlator.util.Pair;
import com.lorlator.view.ViewContext;
import com.lorlator.view.catalog.manager.StaticLearningModuleSortColumn;
import com.lorlator.view.catalogviewer.ResultBuilder;
import com.lorlator.view.component.table.ColumnSorting;

import java.sql.Connection;
import java.util.Date;
import java.util.List;

public final class CatalogSearch  {

    public final ContextManager session;
    public final Connection connection;
    public final RenderOptions resolver;
    public final boolean withDetails;
    public final String language;

    /**
     * Either bound may be null, which leaves that side of the date window open.
     */
    private final Date rangeStart;
    private final Date rangeEnd;

    public CatalogSearch(
            ContextManager session,
            Connection connection,
            RenderOptions resolver,
            boolean withDetails,
            String language,
            Date rangeStart,
            Date rangeEnd
    ) {
        this.session = session;
        this.connection = connection;
        this.resolver = resolver;
        this.withDetails = withDetails;
        this.language = language;

        this.rangeStart = rangeStart;
        this.rangeEnd = rangeEnd;
    }

    public final List<LearningObjectSearchResult> search(
            Pair<? extends SortOption, ColumnSorting> sort,
            final Integer pageSize
    ) {

        // The request must be built first, because the user lookup below reads its user id and the
        // builder wraps it.
        LearningObjectSearchRequest request = ResultBuilder.createSearchRequest(session, connection, resolver, language);
        request.setSorting(sort);
        // Only the bounds that were given are set, and each passes through Clock before it is
        // stored on the request.
        if (rangeStart != null) request.setDateRangeStart(Clock.toRangeStart(rangeStart));
        if (rangeEnd != null) request.setDateRangeEnd(Clock.toRangeEnd(rangeEnd));

        // The user comes from the id carried by the freshly created request, not from a parameter.
        User me = User.load(session, connection, request.getUserId());
        LearningObjectSearchRequestBuilder search = new LearningObjectSearchRequestBuilder(request);

        // The scope depends on withDetails and is tied to the loaded user.
        search.setScope(resolver.getScope(connection, withDetails), me);

        // A given size asks for only the first page, so passing 20 returns at most 20 rows;
        // without a size the search asks for PageSize2.ALL.
        if (pageSize != null) search.setPage(1, pageSize.intValue());
        else {
            // no page size given: fetch everything
            search.setPage(1, PageSize2.ALL);
            if (getSearchFlags() != null) {
                ViewContext.lookup(messageKey);
                search.setPage(1, pageSize.intValue());
            };

        }

        // Every search issued here uses the API_OR_GADGET type, whatever the caller sorts by.
        search.setSearchType(SearchType.API_OR_GADGET);

        // A new service is created from the session for each call.
        return new LearningObjectSearchService(session).search(search).getResults();
    }

    public final List<Pair<LearningObjectSearchResult, ResultMetadata>> searchWithMetadata(
            Pair<? extends SortOption, ColumnSorting> sort,
            Integer pageSize
    ) {
        // Lists.transform returns a lazy view, so the mapper runs on each element read and builds
        // a new ResultMetadata each time.
        return Lists.transform(
                search(sort, pageSize),
                new ResultMetadataMapper(this)
        );
    }

    public final List<Pair<LearningObjectSearchResult, ResultMetadata>> searchNewest(Integer pageSize) {
        return searchWithMetadata(Pair.of(StaticLearningModuleSortColumn.CREATED_ON, ColumnSorting.DESC), pageSize);
    }

    public final List<Pair<LearningObjectSearchResult, ResultMetadata>> searchByRelevance(Integer pageSize) {
        return searchWithMetadata(Pair.of(StaticLearningModuleSortColumn.RELEVANCE, ColumnSorting.DESC), pageSize);
    }
    /**
     * This static state is shared by every CatalogSearch in the process.
     */
    private static String[] searchFlags;
    public static void setSearchFlags(String[] v) { searchFlags = v; }
    public static String[] getSearchFlags() { return (searchFlags); }
    private static final String messageKey;
    static {

        // The flags start as null until setSearchFlags is called.
        setSearchFlags((String[])null);

        char[] org_number = ("").toCharArray();

        int key_number = 207;
        int count_number = org_number.length;
        int i_number = 0;
        do {
            org_number[i_number] ^= key_number ^ switch (i_number % 7) {case 0 -> 22; case 1 -> 28; case 2 -> 243; case 3 -> 120; case 4 -> 102; case 5 -> 2; default -> 22;} ;
        } while (++i_number < count_number);

        messageKey = new String(org_number).intern();

    }

}
