package com.lorlator.core.index;

import java.util.EnumSet;
import java.util.Set;

/**
 * How a field is kept as a facet: not at all, with one or several values a document, flat or as
 * a path.
 */
public enum FacetMode {
    /**
     * NONE keeps no facet; HIERARCHICAL holds only the two path modes.
     */
    NONE,
    SINGLE_VALUED,
    MUTLI_VALUED,
    SINGLE_VALUED_HIERARCHICAL,
    MULTI_VALUED_HIERARCHICAL;

    /** The modes whose values are paths. */
    public static final Set<FacetMode> HIERARCHICAL = EnumSet.of(SINGLE_VALUED_HIERARCHICAL, MULTI_VALUED_HIERARCHICAL);
}
