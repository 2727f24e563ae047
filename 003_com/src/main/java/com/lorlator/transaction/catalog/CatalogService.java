/*
 * Adds catalog entries to the request context and lists catalogs through a gateway, mapping rows
 * with one of two row mappers. addCatalog asks the context's catalog registry first. On success it
 * stores a new CatalogEntry under the encrypted id and marks the flags updated; otherwise it
 * records a localized error on the flags. listVisibleCatalogs fetches two name sets, maps rows so
 * that editable ones are enabled, and then drops rows the user may neither view nor edit.
 */
package com.lorlator.transaction.catalog;

import com.lorlator.appl.ControlFlags;
import com.lorlator.util.Predicates2;
import com.lorlator.util.LocalizedMessage;

import java.sql.Connection;
import java.util.List;
import java.util.Set;

public class CatalogService {
  private static final String errorMessage;

  static {
    // decodes the obfuscated message text
    char[] buffer = "".toCharArray();
    int length = buffer.length;
    int poz = 0;
    do {
      int key;
      switch (poz % 7) {
        case 0:
          key = 64;
          break;
        case 1:
          key = 229;
          break;
        case 2:
          key = 83;
          break;
        case 3:
          key = 193;
          break;
        case 4:
          key = 37;
          break;
        case 5:
          key = 28;
          break;
        default:
          key = 9;
          break;
      }
      buffer[poz] = ((char) (buffer[poz] ^ (44 ^ key)));
      poz++;
    } while (poz < length);
    errorMessage = new String(buffer).intern();
  }

  public static void addCatalog(Connection connection, String catalog, String description, ControlFlags flags, com.lorlator.objects.ObjectType saveAs, String encryptedId)
  {
    if (flags.getContext().getCatalogRegistry().canAdd(connection, catalog, saveAs)) {
      com.lorlator.util.model.CatalogEntry m = new com.lorlator.util.model.CatalogEntry(encryptedId);
      m.setName(catalog);
      m.setDescription(description);
      m.setObjectType(saveAs);
      flags.getContext().setAttribute(encryptedId, m);
      flags.markUpdated();
    } else {
      flags.addError(new LocalizedMessage(
        errorMessage));
    }
  }

  public List<com.lorlator.view.catalog.CatalogItem> listCatalogs(Connection connection, com.lorlator.dao.appl.course.CatalogGateway<?> catalogGateway, boolean visible)
  {
    // The single visible flag is applied to every row returned.
    return catalogGateway.query(connection, createRowMapper(visible));
  }

  public List<com.lorlator.view.catalog.CatalogItem> listVisibleCatalogs(com.lorlator.appl.permission.PermissionChecker permissionChecker, Connection connection, com.lorlator.dao.appl.course.CatalogGateway<?> catalogGateway, com.lorlator.appl.user.User user, com.lorlator.objects.ObjectType movedObjectType)
  {
    // The names fetched with level 1 feed only the visibility filter. Those fetched with level 2
    // set the mapper's enabled flag and also feed the filter. The same movedObjectType scopes both
    // lookups.
    Set viewableNames = permissionChecker.getCatalogNames(connection, movedObjectType, 1);

    Set editableNames = permissionChecker.getCatalogNames(connection, movedObjectType, 2);

    // Example: a non-administrator with only the level 1 name of catalog A gets A disabled by the
    // mapper but kept by the filter. A catalog in neither set is dropped.
    List<com.lorlator.view.catalog.CatalogItem> allCatalogs = catalogGateway.query(connection, createPermissionRowMapper(user, editableNames));

    return com.lorlator.util.CollectionUtil.filter(allCatalogs, Predicates2.fromFunction(new VisibleCatalogFilter(this, user, viewableNames, editableNames)));
  }

  public static com.lorlator.db.RowMapper<com.lorlator.view.catalog.CatalogItem> createRowMapper(boolean visible) {
    return new CatalogRowMapper(visible);
  }

  public static com.lorlator.db.RowMapper<com.lorlator.view.catalog.CatalogItem> createPermissionRowMapper(com.lorlator.appl.user.User user, Set<String> allowedCatalogNames) {
    return new PermissionRowMapper(user, allowedCatalogNames);
  }
}
