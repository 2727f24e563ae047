/*
 * Maps each row to an id-and-name CatalogItem. The item is enabled only for administrators or when
 * its id is in the allowed code set.
 */
package com.lorlator.transaction.catalog;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Set;

final class PermissionRowMapper implements com.lorlator.db.RowMapper<com.lorlator.view.catalog.CatalogItem> {
  final com.lorlator.appl.user.User user;
  final Set allowedCodes;

  PermissionRowMapper(com.lorlator.appl.user.User currentUser, Set codes) {
    this.user = currentUser;
    this.allowedCodes = codes;
  }

  @Override
  public com.lorlator.view.catalog.CatalogItem mapRow(ResultSet resultSet) throws SQLException {
    String id = resultSet.getString(1);
    String name = resultSet.getString(2);

    com.lorlator.view.catalog.CatalogItem catalog = new com.lorlator.view.catalog.CatalogItem(id, name);

    // Columns after the second are ignored. Example: for a non-administrator, id X missing from
    // the set yields a disabled item, but the row is still returned rather than dropped.
    boolean CanView = (this.user.isAdministrator()) || (this.allowedCodes.contains(id));
    catalog.setEnabled(CanView);

    return catalog;
  }
}
