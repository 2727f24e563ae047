package com.lorlator.appl.search.core;

import com.lorlator.util.Validate;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.facet.Facets;
import org.apache.solr.client.solrj.response.FacetField;

/**
 * Simple util to get facet results from either Solr or Lucene by maneuvering around
 * variations in fields incompatible with each other.
 */
public class FacetReader {

    private Facets facets;
    private FacetField facetField;
    private static final String SEPARATOR = "/";

    // handle Lucene search engine ({@link Facets})
    public FacetReader(final Facets facets) {
        this.facets = facets;
    }

    // handle Solr search engine ({@link FacetField})
    public FacetReader(FacetField facetField) {
        this.facetField = facetField;
    }

    /**
     * Returns null when neither source is set or the Solr field has no values. For Solr, path
     * ["a","b"] keeps only names starting with "a/b/", and labels are cut to their leaf whenever a
     * path is given.
     */
    public FacetResults getChildren(String dim, String... path) throws IOException {
        if (this.facets != null) {
            // Integer.MAX_VALUE asks Lucene for every child, not the top few.
            return FacetResults
                    .fromResult(this.facets.getTopChildren(Integer.MAX_VALUE, dim, path));
        } else if (this.facetField != null) {
            final List<FacetField.Count> counts = this.facetField.getValues();

            if (!Validate.isEmpty(counts)) {
                final String prefix = joinPath(path);
                final List<FacetField.Count> filtered = counts.stream()
                        .filter(c -> hasPrefix(prefix, c)).collect(Collectors.toList());
                return FacetResults.fromCounts(filtered, StringUtils.isNotBlank(prefix));
            }
        }

        return null;
    }

    /**
     * Only for Solr results
     *
     * @return Facet field name that returns only for Solr search engine
     */
    public String getFieldName() {
        // Throws NullPointerException when the reader was built from Lucene Facets, since
        // facetField is then null.
        return this.facetField.getName();
    }

    /**
     * For Solr this is the count of the first value only, and 0 when there are no values.
     */
    public Number getCount2(String dim) throws IOException {
        if (this.facets != null) {
            try {
                return this.facets.getSpecificValue(dim, new String[0]);
            } catch (IOException ex) {
                throw unwrap(ex);
            }
        } else if (this.facetField != null && !Validate.isEmpty(this.facetField.getValues())) {
            return this.facetField.getValues().get(0).getCount();
        }

        return 0;
    }

    /**
     *
     * @param segments path
     * @return A list of all prefix paths of the specific path.
     */
    public static List<String> prefixesOf(final String[] segments) {
        // Null or empty segments give an empty immutable list.
        if (Validate.isEmpty(segments)) {
            return Collections.emptyList();
        }

        final List<String> components = new ArrayList<>();

        final StringBuilder componentBuilder = new StringBuilder();

        // The builder is shared, so each entry extends the one before: ["a","b"] gives ["a/",
        // "a/b/"].
        Stream.of(segments).forEach(segment -> appendSegment(componentBuilder, components,
                segment));

        return components;
    }

    public static String joinPath(final String[] segments) {
        if (Validate.isEmpty(segments)) {
            return "";
        }

        // Each segment is followed by the separator, so ["a","b"] gives "a/b/"; a trailing slash
        // matches the form of Solr names that hasPrefix tests.
        return Stream.of(segments).collect(Collectors.joining(SEPARATOR, "", SEPARATOR));
    }

    /**
     * Last component of a facets response path. Drops the trailing separator before
     * taking the part after the last separator.
     *
     * @param dim facet path
     * @return Leaf of a facets response path. In: parent0/child0/descendant0/ Out:
     *         descendant0
     */
    public static String lastSegment(String dim) {
        String rawLabel = dim;

        if (rawLabel.contains(SEPARATOR)) {
            // This drops the last character without checking it, so it assumes a trailing
            // separator; "a/b" would become "a" instead of "b".
            rawLabel = new StringBuilder(rawLabel).deleteCharAt(rawLabel.length() - 1)
                    .toString();

            rawLabel = rawLabel.substring(rawLabel.lastIndexOf(SEPARATOR) + 1);
        }

        return rawLabel;
    }

    private static void appendSegment(final StringBuilder componentBuilder,
            final List<String> components, final String segment) {
        final StringBuilder segmentBuilder = componentBuilder.append(segment)
                .append(SEPARATOR);
        components.add(segmentBuilder.toString());
    }

    private static boolean hasPrefix(String prefix, FacetField.Count c) {
        // An empty prefix matches every name, so with no path all counts are kept.
        return c.getName().startsWith(prefix);
    }

    private static IOException unwrap(IOException ex) {
        return ex;
    }
}
