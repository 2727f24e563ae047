/*
 * A Guava Function that turns each catalog item into a CatalogItemView carrying the bundle, locale
 * and inclusion flags captured at construction. AttributeSection builds one per render and maps
 * its items through it.
 */
package com.lorlator.view.course;

import com.google.common.base.Function;
import com.lorlator.appl.catalog.item.CatalogItem;
import com.lorlator.view.section.CatalogItemView;

import java.util.Locale;
import java.util.ResourceBundle;

class AttributeViewFunction implements Function<CatalogItem, CatalogItemView> {
     
     final ResourceBundle bundle;
     final Locale locale;
     final boolean includeHidden;
     final boolean includeReadOnly;
     final AttributeSection section;
     
     AttributeViewFunction(AttributeSection attributesection, ResourceBundle resourcebundle, Locale displayLocale, boolean withHidden, boolean withReadOnly) {
             section = attributesection;
             bundle = resourcebundle;
             locale = displayLocale;
             includeHidden = withHidden;
             includeReadOnly = withReadOnly;
     }
     
     @Override
     public CatalogItemView apply(CatalogItem definition) {
             // A new view is created on every call with no caching, so applying the function twice
             // to one item gives two separate views.
             return new CatalogItemView(bundle, locale, definition, includeHidden, includeReadOnly);
     }
}
