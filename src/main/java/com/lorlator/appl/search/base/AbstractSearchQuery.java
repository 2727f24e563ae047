package com.lorlator.appl.search.base;

import com.lorlator.appl.search.AbstractSearch;
import com.lorlator.util.Pair;

import org.apache.lucene.search.Query;

/**
 * A search request whose results are of type R: the settings of {@link AbstractSearch} with the
 * paging offset, negation and the highlight options of the results.
 */
public abstract class AbstractSearchQuery<R> extends AbstractSearch {
    /**
     * False by default, so the results are those matching the query.
     */
    private boolean negate = false;
    /**
     * Highlighting is on by default for the results, their title and their summary.
     */
    private boolean highlightRequested = true;
    private boolean highlightTitle = true;
    private boolean highlightSummary = true;

    /**
     * Sets no query text and no query.
     */
    protected AbstractSearchQuery() {
    }

    /**
     * @param queryText the text searched for
     * @param query     the parsed query, or null to parse the text
     */
    protected AbstractSearchQuery(final String queryText, final Query query) {
        setQueryText(queryText);
        setQuery(query);
    }

    /** The column and direction the results are sorted on. */
    public abstract Pair<?, ?> getSorting();

    public void setOffset(int offset) {
        // The offset is the start row of AbstractSearch under another name.
        setStart(offset);
    }

    /** Whether the results are those that do not match the query. */
    public boolean isNegate() {
        return negate;
    }

    public void setNegate(boolean negate) {
        this.negate = negate;
    }

    public boolean isHighlightRequested() {
        return highlightRequested;
    }

    public void setHighlightRequested(boolean highlightRequested) {
        this.highlightRequested = highlightRequested;
    }

    public boolean isHighlightTitle() {
        return highlightTitle;
    }

    public void setHighlightTitle(boolean highlightTitle) {
        this.highlightTitle = highlightTitle;
    }

    public boolean isHighlightSummary() {
        return highlightSummary;
    }

    public void setHighlightSummary(boolean highlightSummary) {
        this.highlightSummary = highlightSummary;
    }
}
