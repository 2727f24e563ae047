/*
 * Immutable value holding a criterion's name, text and negation flag, and the query it came from;
 * all fields are public and final.
 */
package com.lorlator.appl.search.core;

public final class SearchCriteria {

    public final String name;

    public final String text;

    public final boolean negated;

    public final SearchQuery<? extends QueryNode> source;

    public SearchCriteria(final String name, final String text,
            final SearchQuery<? extends QueryNode> source, final boolean negated) {
        this.name = name;
        this.text = text;
        this.source = source;
        this.negated = negated;
    }
}
