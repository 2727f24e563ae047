package com.lorlator.appl.query;

/**
 * The administration filters of a search, one for each administrator by name.
 */
public interface Group2 {

    /** The filter of the administrator of the given name. */
    AccessFilter getFilter(String name);
}
