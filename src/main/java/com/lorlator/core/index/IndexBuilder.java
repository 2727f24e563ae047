package com.lorlator.core.index;

/**
 * Index builder; owner of the document mappers and merge tasks of this package.
 */
class IndexBuilder {
}
