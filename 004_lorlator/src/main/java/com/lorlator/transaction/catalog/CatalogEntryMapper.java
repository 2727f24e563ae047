/*
 * Maps a result row to a catalog item whose enabled state is the flag given at construction.
 * Columns 1 and 2 are always the id and name. A third and fourth column are carried into the item
 * only when they are present and SetCatalogEditor.controlFlags() returns null. Otherwise the item
 * holds only the id and name.
 */
package com.lorlator.transaction.catalog;

import com.lorlator.db.RowMapper;
import com.lorlator.view.catalog.CatalogItem;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

final class CatalogEntryMapper implements RowMapper<com.lorlator.view.catalog.CatalogItem>
{
    final boolean visible;

    CatalogEntryMapper(boolean visible) {
        this.visible = visible;
    }

    @Override
    public CatalogItem mapRow(final ResultSet resultSet) throws SQLException {
        final String id = resultSet.getString(1);
        final String name = resultSet.getString(2);
        final String[] flags = SetCatalogEditor.controlFlags();
        final ResultSetMetaData metaData = resultSet.getMetaData();
        CatalogItem entry;
        // Example: a four-column row with null flags yields the four-argument item, while the same
        // row with non-null flags reaches the two-argument constructor below.
        if (metaData.getColumnCount() > 2) {
            final String thirdColumn = resultSet.getString(3);
            if (metaData.getColumnCount() > 3) {
                final String fourthColumn = resultSet.getString(4);
                entry = new com.lorlator.view.catalog.CatalogItem(id, name, thirdColumn, fourthColumn);
                if (flags != null) {
                    entry = new com.lorlator.view.catalog.CatalogItem(id, name, thirdColumn);
                }
            }
            else {
                entry = new com.lorlator.view.catalog.CatalogItem(id, name, thirdColumn);
            }
            if (flags == null) {
                entry.setEnabled(this.visible);
                return entry;
            }
        }
        entry = new com.lorlator.view.catalog.CatalogItem(id, name);
        entry.setEnabled(this.visible);
        return entry;
    }
}
