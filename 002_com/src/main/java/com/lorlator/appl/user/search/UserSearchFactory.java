/*
 * Supplies user search results that cannot be browsed, and turns the session's search text into a
 * UserSearchQuery that covers every hit and is limited to the organizations the session may
 * administer.
 */
package com.lorlator.appl.user.search;

import com.lorlator.appl.search.base.SearchColumn;
import com.lorlator.appl.search.base.SearchResults;
import com.lorlator.core.ContextManager;
import com.lorlator.core.index.schema.IndexType;
import com.lorlator.objects.ObjectType;
import com.lorlator.view.selfreg.OrderColumn;

import java.util.List;

/**
 * Implements a factory to create {@link UserSearchQuery}.
 */
public class UserSearchFactory extends SearchResults<PostAction> {

    public UserSearchFactory(PostAction curUser,
                             UserIterator iter,
                             List<SearchColumn<PostAction>> align) {
        super(curUser, iter, align, null);
    }

    @Override
    public boolean isBrowsable() {
        return false;
    }

    @Override
    public UserSearchQuery createQuery() {
        ContextManager cm = session.getContextManager();
        // These are the ids that the session's permissions grant under ADMIN_ORGS; if the list is
        // empty, the query stores null in its place.
        List<String> orgFilter = session.getPermissions().getIds(ObjectType.ADMIN_ORGS);
        // Uses inexact matching, starts at position 1 and uses Integer.MAX_VALUE as the limit so
        // no hit is cut off, searches the general index and applies the default column sorting.
        return new UserSearchQuery(getSearchText(),
                false,
                session.getUser(),
                1,
                Integer.MAX_VALUE,
                cm.getSearchConfig(),
                cm.getAppConfig(), IndexType.GENERAL, OrderColumn.defaultSorting(), orgFilter);
    }
}
