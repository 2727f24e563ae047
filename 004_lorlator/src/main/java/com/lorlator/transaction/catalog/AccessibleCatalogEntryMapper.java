/*
 * Turns a result row into a catalog item from its first two columns, the id and the name. The item
 * is enabled only for an admin user or when its id is in the given set.
 */
package com.lorlator.transaction.catalog;

import com.lorlator.db.RowMapper;
import com.lorlator.view.catalog.CatalogItem;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Set;

final class AccessibleCatalogEntryMapper implements RowMapper<CatalogItem>
{
    @Override
    public CatalogItem mapRow(final ResultSet resultSet) throws SQLException {
        final String id = resultSet.getString(1);
        final String name = resultSet.getString(2);
        final CatalogItem entry = new CatalogItem(id, name);
        // The || short-circuits, so for an admin the set is never queried.
        entry.setEnabled((this.user.isAdmin() || this.allowedIds.contains(id)));
        return entry;
    }

    AccessibleCatalogEntryMapper(final com.lorlator.appl.user.User user, final Set allowedIds) {
        this.user = user;
        this.allowedIds = allowedIds;
    }

    final Set allowedIds;
    final com.lorlator.appl.user.User user;
}
