/*
 * Turns each catalog item into a CatalogItemView built from the bundle, locale, debug flag and
 * cost flag given at construction. As a Guava Function it can be passed wherever such a mapping is
 * expected.
 */
package com.lorlator.view.course;

import com.google.common.base.Function;
import com.lorlator.appl.catalog.item.CatalogItem;
import com.lorlator.view.section.CatalogItemView;

import java.util.Locale;
import java.util.ResourceBundle;

class ItemViewTransform implements Function<CatalogItem, CatalogItemView> {

  final ResourceBundle bundle;
  final Locale locale;
  final boolean debug;
  final boolean showCost;
  final CatalogItemsView itemsView;

  ItemViewTransform(CatalogItemsView itemsView, ResourceBundle bundle, Locale locale, boolean debug, boolean showCost) {
    this.itemsView = itemsView;
    this.bundle = bundle;
    this.locale = locale;
    this.debug = debug;
    this.showCost = showCost;
  }

  @Override
  public CatalogItemView apply(CatalogItem item) {
    // Each call builds a new view, so no view is shared between items.
    return new CatalogItemView(bundle, locale, item, debug, showCost);
  }
}
