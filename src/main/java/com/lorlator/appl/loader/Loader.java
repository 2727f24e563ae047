package com.lorlator.appl.loader;

/**
 * Loader of the analytics organizations, roles and names; owner of the row processors of this package.
 */
class Loader {
}
