package com.lorlator.view.catalog.manager;

/**
 * The sorting column a catalog row comparator is made for.
 */
class CatalogSortColumn {
}
