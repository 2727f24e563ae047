package com.lorlator.transaction.catalog;

import com.lorlator.db.RowMapper;
import com.lorlator.view.catalog.CatalogEntry;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Set;

final class AccessibleCatalogEntryMapper implements RowMapper<CatalogEntry>
{
    @Override
    public CatalogEntry mapRow(final ResultSet resultSet) throws SQLException {
        final String id = resultSet.getString(1);
        final String name = resultSet.getString(2);
        final CatalogEntry entry = new CatalogEntry(id, name);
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
