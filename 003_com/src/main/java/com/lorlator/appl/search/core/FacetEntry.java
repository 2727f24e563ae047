/*
 * Immutable label and value pair for one facet entry, built through the static factory; both
 * fields are public and final.
 */
package com.lorlator.appl.search.core;

public class FacetEntry {
    public final String label;
    public final Number value;

    private FacetEntry(final String label, final Number value) {
        this.label = label;
        this.value = value;
    }

    public static FacetEntry of(final String label, final Number value) {
        return new FacetEntry(label, value);
    }

    public String getLabel() {
        return label;
    }
}
