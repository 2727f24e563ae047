package com.lorlator.tx.util;

/**
 * Owner of the type tokens of this package.
 */
class CatalogTreeSelector {
}
