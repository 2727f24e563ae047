package com.lorlator.core.dbtasks;

/**
 * Node of the permission spec tree; parent of a permission spec.
 */
class SpecNode {
}
