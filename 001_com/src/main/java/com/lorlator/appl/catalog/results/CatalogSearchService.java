/*
 * Runs catalog searches for learning objects under an access policy, with an optional date window
 * and result limit, and pairs each result with a display row. searchResults builds a request from
 * the factory and applies the sort and date bounds. It then adds the user's assignment and access
 * rule, a result filter or limit, and a fixed scope, and runs it through
 * LearningObjectSearchService. searchWithRows maps those results to rows, and searchNewest and
 * searchByRelevance fix the sort to creation date or relevance, both descending. A static flags
 * array set through setSharedFlags is shared by every instance.
 */
package com.lorlator.appl.catalog.results;

import com.google.common.collect.Lists;
import com.lorlator.appl.search.layout.SearchCriteria;
import com.lorlator.appl.user.LearningObjectFilter;
import com.lorlator.appl.user.UserAssignment;
import com.lorlator.core.AccessPolicy;
import com.lorlator.core.ContextManager;
import com.lorlator.core.index.module.LearningObjectSearchBuilder;
import com.lorlator.core.index.module.LearningObjectSearchRequest;
import com.lorlator.core.index.module.LearningObjectSearchResult;
import com.lorlator.core.index.module.LearningObjectSearchService;
import com.lorlator.core.index.module.SearchScope;
import com.lorlator.hierarchy.Clock;
import com.lorlator.util.Pair;
import com.lorlator.view.ViewContext;
import com.lorlator.view.catalog.manager.StaticLearningModuleSortColumn;
import com.lorlator.view.catalogviewer.SearchRequestFactory;
import com.lorlator.view.component.table.ColumnSorting;

import java.sql.Connection;
import java.util.Date;
import java.util.List;

public final class CatalogSearchService {
    /**
     * These fields are public, and the instance is handed to SearchResultRowFunction, so the row
     * mapping can read them.
     */
    public final ContextManager context;
    public final Connection connection;
    public final AccessPolicy accessPolicy;
    public final boolean restricted;
    public final String filterText;
    /**
     * Either bound may be null, and a null bound is simply left off the request.
     */
    private final Date rangeStart;
    private final Date rangeEnd;
    private static int[] sharedFlags;
    private static final String noticeText;

    static {
        // sharedFlags starts as null and changes only when a caller passes an array to
        // setSharedFlags.
        setSharedFlags(null);
        // decode the stored text with a rotating XOR key
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 7) {
                case 0:
                    key = 105;
                    break;
                case 1:
                    key = 84;
                    break;
                case 2:
                    key = 145;
                    break;
                case 3:
                    key = 211;
                    break;
                case 4:
                    key = 125;
                    break;
                case 5:
                    key = 20;
                    break;
                default:
                    key = 175;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (41 ^ key));
        }
        noticeText = new String(chars).intern();
    }

    /**
     * Arguments are stored as given, with no null checks or copying.
     */
    public CatalogSearchService(ContextManager context, Connection connection, AccessPolicy accessPolicy, boolean restricted, String filterText, Date rangeStart, Date rangeEnd) {
        this.context = context;
        this.connection = connection;
        this.accessPolicy = accessPolicy;
        this.restricted = restricted;
        this.filterText = filterText;
        this.rangeStart = rangeStart;
        this.rangeEnd = rangeEnd;
    }

    public final List<LearningObjectSearchResult> searchResults(
            Pair<? extends SearchCriteria, ColumnSorting> sort,
            Integer clampTo) {
        // The request is built first because the user id for the assignment lookup comes from it.
        LearningObjectSearchRequest request = SearchRequestFactory.createRequest(context, connection, accessPolicy, filterText);
        int[] flags = getSharedFlags();
        request.setSorting(sort);
        if (rangeStart != null) {
            // Each bound goes through Clock before it is set, rather than being passed as the raw
            // Date.
            request.setDateRangeStart(Clock.toRangeStart(rangeStart));
        }
        if (rangeEnd != null) {
            request.setDateRangeEnd(Clock.toRangeEnd(rangeEnd));
        }
        // The assignment is combined with the policy's access rule so the builder limits results
        // to what this user may see.
        UserAssignment assignment = UserAssignment.forUser(context, connection, request.getUserId());
        LearningObjectSearchBuilder searchBuilder = new LearningObjectSearchBuilder(request);
        searchBuilder.setAccess(accessPolicy.getAccessRule(connection, restricted), assignment);
        // A null clampTo selects every result with LearningObjectFilter.ALL, while a value such as
        // 20 becomes setResultLimit(1, 20).
        if (clampTo == null) {
            // no limit given: return all results
            searchBuilder.setResultFilter(1, LearningObjectFilter.ALL);

            if (flags != null) {
                ViewContext.addMessage(noticeText);
                searchBuilder.setResultLimit(1, clampTo.intValue());
            }
        } else {
            searchBuilder.setResultLimit(1, clampTo.intValue());
        }
        // The scope is always API_OR_GADGET, whatever the caller passes.
        searchBuilder.setScope(SearchScope.API_OR_GADGET);
        // A new search service is created for each call, and only the result list is returned.
        return new LearningObjectSearchService(context).search(searchBuilder).getResults();
    }

    public final List<Pair<LearningObjectSearchResult, SearchResultRow>> searchWithRows(
            Pair<? extends SearchCriteria, ColumnSorting> sort,
            Integer clampTo) {
        // Lists.transform returns a lazy view, so the row function runs again on each element
        // access rather than once up front.
        return Lists.transform(searchResults(sort, clampTo), new SearchResultRowFunction(this));
    }

    public final List<Pair<LearningObjectSearchResult, SearchResultRow>> searchNewest(Integer clampTo) {
        // Sorting by CREATED_ON descending puts the most recently created objects first.
        Pair<StaticLearningModuleSortColumn, ColumnSorting> createDate = Pair.of(StaticLearningModuleSortColumn.CREATED_ON, ColumnSorting.DESC);
        return searchWithRows(createDate, clampTo);
    }

    public final List<Pair<LearningObjectSearchResult, SearchResultRow>> searchByRelevance(Integer clampTo) {
        return searchWithRows(Pair.of(StaticLearningModuleSortColumn.RELEVANCE, ColumnSorting.DESC), clampTo);
    }

    /**
     * The flags live in a plain static field, so a value set here affects every instance.
     */
    public static void setSharedFlags(int[] flags) {
        sharedFlags = flags;
    }

    public static int[] getSharedFlags() {
        return sharedFlags;
    }

}
