/*
 * Gson type token capturing Collection<CatalogItem> for generic deserialization.
 */
package com.lorlator.appl.cache;

import com.google.gson.reflect.TypeToken;
import com.lorlator.view.catalog.CatalogItem;

import java.util.Collection;

final class CatalogItemCollectionToken extends TypeToken<Collection<CatalogItem>> {
}
