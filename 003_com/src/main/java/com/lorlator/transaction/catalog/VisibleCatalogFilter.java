/*
 * Decides for each CatalogItem whether it stays in the list. Administrators keep every item; other
 * users keep items whose id is in the viewable or the editable set.
 */
package com.lorlator.transaction.catalog;

import com.lorlator.util.BooleanFunction;

import java.util.Set;

class VisibleCatalogFilter implements BooleanFunction<com.lorlator.view.catalog.CatalogItem> {
  final com.lorlator.appl.user.User user;
  final Set viewableNames;
  final Set editableNames;
  final CatalogService catalogService;

  VisibleCatalogFilter(CatalogService paramCatalogService, com.lorlator.appl.user.User paramUser, Set paramSet1, Set paramSet2) {
    this.catalogService = paramCatalogService;
    this.user = paramUser;
    this.viewableNames = paramSet1;
    this.editableNames = paramSet2;
  }

  @Override
  public Boolean apply(com.lorlator.view.catalog.CatalogItem input) {
    // Both sets are checked, so edit-only access also keeps an item. The CatalogService field is
    // not consulted here.
    return Boolean.valueOf((this.user.isAdministrator()) || (this.viewableNames.contains(input.getId())) || (this.editableNames.contains(input.getId())));
  }
}
