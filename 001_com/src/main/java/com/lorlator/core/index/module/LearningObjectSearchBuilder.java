/*
 * Fills a LearningObjectSearchRequest in place through chained setters and records in three flags
 * whether a search area, a row range and a usage were given. build() throws SearchException until
 * all three are set, and it also demands a connection unless the failover mode is NO_FAILOVER.
 * Calls may come in any order; a later restrict call overwrites the index search area set by an
 * earlier one. build returns the same request object, so later builder calls still change it.
 */
package com.lorlator.core.index.module;

import com.google.common.collect.Sets;
import com.lorlator.appl.permission.PermittedObjectPool;
import com.lorlator.appl.search.SearchModuleBase;
import com.lorlator.appl.search.FailoverMode;
import com.lorlator.appl.user.PageSizeSetting;
import com.lorlator.appl.user.User;
import com.lorlator.core.QueryOptions;
import com.lorlator.core.UserSession;
import com.lorlator.core.index.IndexSearchArea;
import com.lorlator.core.index.SearchException;
import com.lorlator.objects.ObjectType;

import java.sql.Connection;
import java.util.List;

/**
 * Builds a LearningObjectSearchRequest and checks that the search area,
 * row range and usage have been set before it is used.
 */
public class LearningObjectSearchBuilder {
	/**
	 * Row cap that replaces the caller's range when the request enforces a row limit.
	 */
	private static final int MAX_ROWS = 500;
	
	private final LearningObjectSearchRequest request;

    private boolean searchAreaSet = false;

    private boolean rowRangeSet = false;

    private boolean usageSet = false;

   
	public LearningObjectSearchBuilder(LearningObjectSearchRequest request) {
        this.request = request;
	}
	
	/**
	 * A catalog-only request goes to the learner side, with query options built from the pool's
	 * permission scope and whether a login user is present; any other request goes to the admin
	 * side.
	 */
	public LearningObjectSearchBuilder restrictByPermission(PermittedObjectPool ids, UserSession user) {
        if(request.isRestrictCatalogOnly()) {
            final QueryOptions queryOptions = user.getQueryOptionsFactory().create(ids.getPermissionScope(), ids.getLoginUser().isPresent());
            restrictToLearner(queryOptions, ids.getLoginUser().get());
        } else {
            restrictToAdmin(ids);
        }
	    return this;
	}
	
    public LearningObjectSearchBuilder restrictToAdmin(PermittedObjectPool ids) {
        request.setIndexSearchArea(IndexSearchArea.ADMIN_SIDE);
        List<String> templateIds = ids.getTemplateIds(ObjectType.LEARNING_OBJECT);
        // A null template id list stays null instead of becoming an empty set; duplicate ids
        // collapse in the HashSet.
        request.setVisibleTemplateIds(templateIds == null ? null : Sets.newHashSet(templateIds));
        request.setLoginUser(ids.getLoginUser().get());
        searchAreaSet = true;
        return this;
    }

    /**
     * Restricts the search to the learner side and to the catalogs
     * accessible through the given query options.
     */
    public LearningObjectSearchBuilder restrictToLearner(QueryOptions queryOptions, User loginUser) {
        request.setIndexSearchArea(IndexSearchArea.LEARNER_SIDE);
        request.setAccessibleCatalogIds(queryOptions.getAccessibleCatalogIds());
        request.setLoginUser(loginUser);
        searchAreaSet = true;
        return this;
    }
    
    public LearningObjectSearchBuilder restrictToInternal() {
        request.setIndexSearchArea(IndexSearchArea.INTERNAL);
        searchAreaSet = true;
        return this;
    }

    public LearningObjectSearchBuilder limitRowsForUser(int pageIndex, PageSizeSetting filter) {
        return limitRows(pageIndex, filter.getPageSize());
    }

    public LearningObjectSearchBuilder limitRows(int pageIndex, int numRows) {
        // The start row comes from SearchModuleBase.getStartRow for the page index and page size,
        // and numRows is passed on as the limit.
        return setRowRange(SearchModuleBase.getStartRow(pageIndex, numRows), numRows);
    }

	/**
	 * The second argument is stored as the limit, not as an end row. With an enforced row limit
	 * both arguments are ignored and the request gets start 0 and limit 500.
	 */
	public LearningObjectSearchBuilder setRowRange(int from, int to) {
        if(request.isEnforceRowLimit()) {
            from = 0;
            to = MAX_ROWS;
        }
		request.setStart(from);
		request.setLimit(to);
        rowRangeSet = true;
		return this;
	}

	public LearningObjectSearchBuilder setSearchOptions(FailoverMode searchOptions) {
		request.setFailoverMode(searchOptions);
		return this;
	}

	public LearningObjectSearchBuilder setUsage(SearchType usage) {
		request.setUsage(usage);
        usageSet = true;
		return this;
	}

    public LearningObjectSearchBuilder setConnection(Connection conn) {
        request.setConnection(conn);
        return this;
    }

	public LearningObjectSearchRequest build() throws SearchException {
	    validateState();
		return request;
	}
	
	private void validateState() throws SearchException {
	    if (!searchAreaSet) { throw new SearchException(); }
	    if (!rowRangeSet) { throw new SearchException(); }
	    if (!usageSet) { throw new SearchException(); }

        // After the flags, a connection is required unless the failover mode is NO_FAILOVER; any
        // other mode, null included, without a connection throws.
        if (request.getFailoverMode() == FailoverMode.NO_FAILOVER) { return; }
        if (request.getConnection() != null) { return; }
        throw new SearchException(failureMessage);
	}
	
    private static final String failureMessage = "".intern();
}
