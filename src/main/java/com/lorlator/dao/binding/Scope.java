package com.lorlator.dao.binding;

/**
 * The scope a field-key prefix filter is made for.
 */
class Scope {
}
