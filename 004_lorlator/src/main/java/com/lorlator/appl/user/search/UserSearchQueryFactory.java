/*
 * Builds the user search query for the current session's user. It always starts at page 1 with no
 * upper bound on results, is never negated, and uses the general field filter and the default
 * column sorting. It is limited to the admin organization ids in the session's access scope. The
 * session's context supplies the admin filter and search settings.
 */
package com.lorlator.appl.user.search;

import com.lorlator.objects.ObjectType;
import com.lorlator.appl.search.base.AbstractSearchQueryFactory;
import com.lorlator.appl.search.base.SearchOperation;
import com.lorlator.core.ContextManager;
import com.lorlator.core.index.field.FieldFilter;
import com.lorlator.view.organization.ColumnSortOrder;

import java.util.List;

public class UserSearchQueryFactory
extends AbstractSearchQueryFactory<UserSearchResult> {
    public UserSearchQueryFactory(UserSearchResult context, SectionEnrollment ajaxContext, List<SearchOperation<UserSearchResult>> operations) {
        super(context, ajaxContext, operations, null);
    }

    @Override
    public UserSearchQuery createQuery() {
        ContextManager config = session.getContext();
        List<String> orgIds = session.getAccessScope().getIds(ObjectType.ADMIN_ORGS);
        // Integer.MAX_VALUE as the limit keeps the page size unbounded. The query's own getLimit
        // still comes from the user's search limit.
        return new UserSearchQuery(this.getQueryString(), false, session.getUser(), 1, Integer.MAX_VALUE, config.getAdminFilter(), config.getSearchSettings(), FieldFilter.GENERAL, ColumnSortOrder.defaultSorting(), orgIds);
    }

    @Override
    public boolean isEmpty() {
        // Always false, so this factory is never treated as empty, whatever the query string.
        return false;
    }
}
