package com.lorlator.dao.appl.rowmapping;

/**
 * The loader the layout row mappers of this package are created for.
 */
class MapperContext {
}
