/*
 * Decides whether a catalog item passes a listing filter. Every item passes for an admin user;
 * otherwise only items whose id appears in either of the two id sets pass.
 */
package com.lorlator.transaction.catalog;

import com.lorlator.util.BooleanFunction;
import com.lorlator.view.catalog.CatalogItem;

import java.util.Set;

class CatalogItemFilter implements BooleanFunction<CatalogItem>
{
    CatalogItemFilter(CatalogListing catalog, com.lorlator.appl.user.User user, final Set<String> roleOneIds, final Set<String> roleTwoIds) {
        this.catalog = catalog;
        this.user = user;
        this.roleOneIds = roleOneIds;
        this.roleTwoIds = roleTwoIds;
    }

    @Override
    public Boolean apply(final CatalogItem entry) {
        // An id found in roleOneIds alone is enough to pass.
        return this.user.isAdmin() || this.roleOneIds.contains(entry.getId()) || this.roleTwoIds.contains(entry.getId());
    }

    final com.lorlator.appl.user.User user;
    final Set roleOneIds;
    final CatalogListing catalog;
    final Set roleTwoIds;
}
