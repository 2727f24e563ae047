/*
 * Converts either a Lucene facet result or a collection of Solr facet counts into one collection
 * of label and value entries, so callers read both engines the same way. Each factory returns null
 * when its input is null.
 */
package com.lorlator.appl.search.core;

import java.util.Collection;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.lucene.facet.FacetResult;
import org.apache.lucene.facet.LabelAndValue;
import org.apache.solr.client.solrj.response.FacetField;

public class FacetResults {
    private Collection<FacetEntry> entries;

    private FacetResults() {
    }

    /**
     * Produces simple POJO that represents the facets response
     *
     * @param result The Facets result from Lucene
     * @return A POJO holding the facet entries, or null if the result is null.
     */
    public static FacetResults fromResult(final FacetResult result) {
        if (result == null) {
            return null;
        }

        final FacetResults response = new FacetResults();

        // Keeps Lucene's order of label values, and each value is the Number Lucene reports for
        // that label.
        response.entries = Stream.of(result.labelValues)
                .map(FacetResults::labelToEntry)
                .collect(Collectors.toList());

        return response;
    }

    public static FacetResults fromCounts(final Collection<FacetField.Count> counts,
                                          final boolean showLeaf) {
        if (counts == null) {
            return null;
        }

        final FacetResults response = new FacetResults();

        response.entries = counts.stream().map(c -> toEntry(showLeaf, c))
                .collect(Collectors.toList());

        return response;
    }

    public Collection<FacetEntry> getEntries() {
        return entries;
    }

    private static FacetEntry toEntry(final boolean showLeaf, final FacetField.Count c) {
        // With showLeaf, a Solr name such as parent0/child0/ becomes child0 through lastSegment;
        // otherwise the full name is kept. The long count is boxed as the entry value.
        return FacetEntry.of(showLeaf ? FacetReader.lastSegment(c.getName()) : c.getName(),
                Long.valueOf(c.getCount()));
    }

    private static FacetEntry labelToEntry(final LabelAndValue labelAndValue) {
        return FacetEntry.of(labelAndValue.label, labelAndValue.value);
    }
}
