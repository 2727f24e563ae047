/*
 * Runs learning object searches by filling a LearningObjectSearchBuilder and passing the built
 * request to the inherited search. The general search restricts by the session's permissions,
 * while the lookups by ids and by display id use the internal search area with the caller's
 * failover mode and connection. Every path goes through searchWithErrorHandling, so validation or
 * search failures are logged and become an empty result rather than an exception. The factory
 * overrides supply the providers the base class uses for Solr, Lucene and a given connection.
 */
package com.lorlator.core.index.module;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;
import com.lorlator.appl.AbstractSearchModule;
import com.lorlator.appl.SearchProvider;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.search.FailoverMode;
import com.lorlator.appl.search.PagedResult;
import com.lorlator.core.ContextManager;
import com.lorlator.core.UserSession;
import com.lorlator.core.index.SearchException;
import com.lorlator.core.index.IndexType;
import com.lorlator.util.Pair;
import com.lorlator.util.Validate;
import com.lorlator.util.logging.AbstractLogger;
import com.lorlator.util.logging.LogLevel;

import java.sql.Connection;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

public class LearningObjectSearchService extends AbstractSearchModule<LearningObjectSearchResult, LearningObjectSearchRequest> {

    public LearningObjectSearchService(ContextManager ctx) {
		super(ctx, IndexType.LEARNING_OBJECT);
	}
    
    public PagedResult<LearningObjectSearchResult> search(UserSession usr,
            LearningObjectSearchRequest criteria, PermittedObjectPool ids,
            int offset, int limit, SearchType usage) {
        // The caller's criteria object is filled in, and its failover mode is left as it was, so
        // unless that mode is NO_FAILOVER the criteria must already carry a connection or the
        // result is empty.
        final LearningObjectSearchBuilder builder = new LearningObjectSearchBuilder(criteria);
        builder.restrictByPermission(ids, usr);
        builder.limitRows(offset, limit);
        builder.setUsage(usage);
        return searchWithErrorHandling(builder);
    }
    
    public ImmutableMap<String, LearningObjectSearchResult> findResultsByIds(SearchType usage, Collection<String> loids, FailoverMode options, Connection conn) {
        // Empty ids return an empty map without running a search.
        if (Validate.isEmpty(loids)) { return ImmutableMap.of(); }
        
        final LearningObjectSearchRequest request = new LearningObjectSearchRequest();
        request.addToInclusionSet(loids);
        
        final LearningObjectSearchBuilder builder = new LearningObjectSearchBuilder(request);
        builder.setSearchOptions(options);
        builder.setConnection(conn);
        builder.restrictToInternal();
        // Page 1 with a page size equal to the number of ids asks for a single page large enough
        // to hold every id.
        builder.limitRows(1, loids.size());
        builder.setUsage(usage);
        return searchIndexed(builder);
    }

    public LearningObjectSearchResult findByDisplayId(SearchType usage, String displayId, FailoverMode options, Connection conn) {
        if(Validate.isBlank(displayId)) {
            return null; // Don't try to search completely unqualified
        }
        displayId = "" + displayId + "";
        final LearningObjectSearchRequest request = new LearningObjectSearchRequest().withDisplayId(displayId);
    
        final LearningObjectSearchBuilder builder = new LearningObjectSearchBuilder(request);
        builder.setSearchOptions(options);
        builder.setConnection(conn);
        builder.restrictToInternal();
        builder.limitRows(1, 1);
        builder.setUsage(usage);
        final PagedResult<LearningObjectSearchResult> r = searchWithErrorHandling(builder);
        // Only the first item is returned, and only when the result carries a count above zero; an
        // absent count or a zero count gives null.
        return r.getCount().isPresent() && r.getCount().get() > 0 ? r.getItems().get(0) : null;
    }

    public Map<String, String> getDisplayIdsByLearningIds(Collection<String> loids, FailoverMode options, Connection conn) {
        final ImmutableMap.Builder<String, String> map = ImmutableMap.builder();
        // The results are already keyed uniquely by learning id, so each key reaches the map
        // builder once; only the learning id and display id of each record are kept.
        for (final LearningObjectSearchResult loRecord : findResultsByIds(SearchType.LOID_DISPLAYID, loids, options, conn).values()) {
            map.put(loRecord.getLearningId(), loRecord.getDisplayId());
        }
        return map.build();
    }

    public Pair<String, Module> findIdAndType(String displayId, FailoverMode options, Connection conn) {
        LearningObjectSearchResult record = findByDisplayId(SearchType.LOID_TYPE, displayId, options, conn);
        String loid = null;
        Module pageType = null;
        if (record != null) {
            loid = record.getLearningId();
            pageType = record.getLearningType();
        }
        // When no record is found, both halves of the pair are null.
        return new Pair<String, Module>(loid, pageType);
    }

    public ImmutableMap<String, LearningObjectSearchResult> searchIndexed(LearningObjectSearchBuilder builder) {
        final PagedResult<LearningObjectSearchResult> r = searchWithErrorHandling(builder);
        // Maps.uniqueIndex keys the items by learning id in their result order and throws
        // IllegalArgumentException if two items share a learning id.
        return Maps.uniqueIndex(r.getItems(), LearningObjectSearchResult::getLearningId);
    }

    /**
     * build() runs the validation, so a missing area, range, usage or connection arrives here as a
     * SearchException, which is logged at ERROR and replaced by an empty result.
     */
    public PagedResult<LearningObjectSearchResult> searchWithErrorHandling(LearningObjectSearchBuilder builder) {
        try {
            return search(builder.build());
        } catch (SearchException e) {
            AbstractLogger.getLogger().log(LogLevel.ERROR, errorLogMessage, e);
            return new PagedResult<LearningObjectSearchResult>(Collections.emptyList());
        }
    }

	@Override
	protected SearchProvider<LearningObjectSearchResult, LearningObjectSearchRequest> createSolrModule(ContextManager ctx, String sessId, Map<IndexType, String> opts) {
		return new ReportFlags(ctx, sessId, opts);
	}

	@Override
	protected SearchProvider<LearningObjectSearchResult, LearningObjectSearchRequest> createLuceneModule(ContextManager ctx) {
		return new DefaultQuery(ctx);
	}

	@Override
	protected SearchProvider<LearningObjectSearchResult, LearningObjectSearchRequest> rejectConnection(ContextManager ctx, Connection conn) {
		return new ConnectionQuery(ctx, conn);
	}
	
    private static final String errorLogMessage = "".intern();
}
