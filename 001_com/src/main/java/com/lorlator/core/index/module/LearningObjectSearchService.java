package com.lorlator.core.index.module;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;
import com.lorlator.appl.AbstractSearchModule;
import com.lorlator.appl.SearchContract;
import com.lorlator.appl.navigation.NavPage;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.search.SearchResultCodes;
import com.lorlator.appl.search.SearchResults;
import com.lorlator.core.ContextManager;
import com.lorlator.core.SearchException;
import com.lorlator.core.UserSession;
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
    
    public SearchResults<LearningObjectSearchResult> search(UserSession usr,
            LearningObjectSearchRequest criteria, PermittedObjectPool ids,
            int offset, int limit, SearchScope usage) {
        final LearningObjectSearchBuilder builder = new LearningObjectSearchBuilder(criteria);
        builder.restrictByPermission(ids, usr);
        builder.limitRows(offset, limit);
        builder.setUsage(usage);
        return searchWithErrorHandling(builder);
    }
    
    public ImmutableMap<String, LearningObjectSearchResult> findResultsByIds(SearchScope usage, Collection<String> loids, SearchResultCodes options, Connection conn) {
        if (Validate.isEmpty(loids)) { return ImmutableMap.of(); }
        
        final LearningObjectSearchRequest request = new LearningObjectSearchRequest();
        request.addToInclusionSet(loids);
        
        final LearningObjectSearchBuilder builder = new LearningObjectSearchBuilder(request);
        builder.setSearchOptions(options);
        builder.setConnection(conn);
        builder.restrictToInternal();
        builder.limitRows(1, loids.size());
        builder.setUsage(usage);
        return searchIndexed(builder);
    }

    public LearningObjectSearchResult findByDisplayId(SearchScope usage, String displayId, SearchResultCodes options, Connection conn) {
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
        final SearchResults<LearningObjectSearchResult> r = searchWithErrorHandling(builder);
        return r.getTotalCount().isPresent() && r.getTotalCount().get() > 0 ? r.getResults().get(0) : null;
    }

    public Map<String, String> getDisplayIdsByLearningIds(Collection<String> loids, SearchResultCodes options, Connection conn) {
        final ImmutableMap.Builder<String, String> map = ImmutableMap.builder();
        for (final LearningObjectSearchResult loRecord : findResultsByIds(SearchScope.LOID_DISPLAYID, loids, options, conn).values()) {
            map.put(loRecord.getLearningId(), loRecord.getDisplayId());
        }
        return map.build();
    }

    public Pair<String, NavPage> findIdAndType(String displayId, SearchResultCodes options, Connection conn) {
        LearningObjectSearchResult record = findByDisplayId(SearchScope.LOID_TYPE, displayId, options, conn);
        String loid = null;
        NavPage pageType = null;
        if (record != null) {
            loid = record.getLearningId();
            pageType = record.getLearningType();
        }
        return new Pair<String, NavPage>(loid, pageType);
    }

    public ImmutableMap<String, LearningObjectSearchResult> searchIndexed(LearningObjectSearchBuilder builder) {
        final SearchResults<LearningObjectSearchResult> r = searchWithErrorHandling(builder);
        return Maps.uniqueIndex(r.getResults(), LearningObjectSearchResult::getLearningId);
    }

    public SearchResults<LearningObjectSearchResult> searchWithErrorHandling(LearningObjectSearchBuilder builder) {
        try {
            return runSearch(builder.build());
        } catch (SearchException e) {
            AbstractLogger.getLogger().log(LogLevel.ERROR, errorLogMessage, e);
            return new SearchResults<LearningObjectSearchResult>(Collections.emptyList());
        }
    }

	@Override
	protected SearchContract<LearningObjectSearchResult, LearningObjectSearchRequest> newFilteredQuery(ContextManager ctx, String sessId, Map<IndexType, String> opts) {
		return new ReportFlags(ctx, sessId, opts);
	}

	@Override
	protected SearchContract<LearningObjectSearchResult, LearningObjectSearchRequest> newDefaultQuery(ContextManager ctx) {
		return new DefaultQuery(ctx);
	}

	@Override
	protected SearchContract<LearningObjectSearchResult, LearningObjectSearchRequest> newConnectionQuery(ContextManager ctx, Connection conn) {
		return new ConnectionQuery(ctx, conn);
	}
	
    private static final String errorLogMessage = "".intern();
}
