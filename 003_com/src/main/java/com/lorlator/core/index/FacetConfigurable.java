/*
 * Lets a field state how it is faceted and registers that mode on a Lucene FacetsConfig under the
 * field's name.
 */
package com.lorlator.core.index;

import org.apache.lucene.facet.FacetsConfig;

public interface FacetConfigurable {
    
    public FacetMode getFacetType();

    public String getFieldName();

    default void configureFacets(FacetsConfig fconfig) {
        FacetMode type = getFacetType();
        // NONE leaves the FacetsConfig untouched for this field name.
        if (type == FacetMode.NONE) return;
        boolean isMultiValued = type == FacetMode.MUTLI_VALUED || type == FacetMode.MULTI_VALUED_HIERARCHICAL;
        fconfig.setMultiValued(getFieldName(), isMultiValued);

        // Hierarchy is tested on its own with HIERARCHICAL.contains, apart from the multi-valued
        // test above.
        boolean hierarchical = FacetMode.HIERARCHICAL.contains(type);
        fconfig.setHierarchical(getFieldName(), hierarchical);
    }
}
