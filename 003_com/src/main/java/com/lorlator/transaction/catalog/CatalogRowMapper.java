/*
 * Maps one result-set row to a CatalogItem, choosing the constructor by how many columns the query
 * returns. Every item is then given the same enabled flag passed in at construction.
 */
package com.lorlator.transaction.catalog;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

final class CatalogRowMapper implements com.lorlator.db.RowMapper<com.lorlator.view.catalog.CatalogItem> {
  final boolean visible;

  CatalogRowMapper(boolean enabled) {
    this.visible = enabled;
  }

  @Override
  public com.lorlator.view.catalog.CatalogItem mapRow(ResultSet resultSet) throws SQLException {
    String id = resultSet.getString(1);
    String name = resultSet.getString(2);

    com.lorlator.view.catalog.CatalogItem catalog = null;
    ResultSetMetaData meta = resultSet.getMetaData();
    // The column count picks the shape: two columns give id and name, three add the entity, and
    // four or more add a description. Any column after the fourth is ignored.
    if (meta.getColumnCount() > 2) {
      String entity = resultSet.getString(3);
      if (meta.getColumnCount() > 3) {
        String description = resultSet.getString(4);
        catalog = new com.lorlator.view.catalog.CatalogItem(id, name, entity, description);
      } else {
        catalog = new com.lorlator.view.catalog.CatalogItem(id, name, entity);
      }
    } else {
      catalog = new com.lorlator.view.catalog.CatalogItem(id, name);
    }
    catalog.setEnabled(this.visible);

    return catalog;
  }
}
