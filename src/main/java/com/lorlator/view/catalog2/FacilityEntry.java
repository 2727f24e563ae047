package com.lorlator.view.catalog2;

/**
 * The entry an item name mapper is made for.
 */
class FacilityEntry {
}
