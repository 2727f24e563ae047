package com.lorlator.appl.search;

import com.google.common.base.Strings;
import com.lorlator.appl.search.highlight.HighlighterFactory;

import java.io.IOException;
import java.sql.Connection;

import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.highlight.Highlighter;

/**
 * Holds the settings for one search request: query text or parsed query, target fields, paging
 * window, sort, cache and highlight options, and failover state.
 */
public abstract class AbstractSearch {
    private boolean wildcard = false;
    private boolean fuzzy = false;
    private String[] fields;
    private String queryText;
    private Query query;
    private int start;
    private int limit;
    protected String sortField;
    protected boolean cacheEnabled;
    /**
     * Starts true so totals are counted unless turned off, which prepareHighlighter does for a
     * match-all or empty query.
     */
    private boolean countTotal = true;
    private Highlighter highlighter;
    private boolean failedOver = false;
    /**
     * Starts with no failover until a caller sets another mode.
     */
    private FailoverMode failoverMode = FailoverMode.NO_FAILOVER;
    private Connection connection;

    protected AbstractSearch() {
        // No sort field and caching off.
        this(null, false);
    }

    /**
     * @param sortField
     * @param cacheEnabled
     */
    protected AbstractSearch(final String sortField, final boolean cacheEnabled) {
        // Both steps only assign fields, so their order does not matter.
        setCacheEnabled(cacheEnabled);
        setSortField(sortField);
    }

    /**
     * @return the wildcard
     */
    public boolean isWildcard() {
        return wildcard;
    }

    /**
     * @param wildcard the wildcard to set
     */
    public void setWildcard(boolean wildcard) {
        this.wildcard = wildcard;
    }

    /**
     * @return the fuzzy
     */
    public boolean isFuzzy() {
        return fuzzy;
    }

    /**
     * @param fuzzy the fuzzy to set
     */
    public void setFuzzy(boolean fuzzy) {
        this.fuzzy = fuzzy;
    }

    /**
     * @return the fields
     */
    public String[] getFields() {
        return fields;
    }

    /**
     * @param fields the fields to set
     */
    public void setFields(String[] fields) {
        this.fields = fields;
    }

    /**
     * @return the queryText
     */
    public String getQueryText() {
        return queryText;
    }

    /**
     * @param queryText the queryText to set
     */
    public void setQueryText(String queryText) {
        this.queryText = queryText;
    }

    /**
     * @return the query
     */
    public Query getQuery() {
        return query;
    }

    /**
     * Sets the query instance of the search process pipeline
     *
     * @param query the query to set
     */
    public void setQuery(Query query) {
        this.query = query;
    }

    /**
     * @return the start
     */
    public int getStart() {
        return start;
    }

    /**
     * Sets the starting position, taken with {@link #setLimit(int)} within
     * the query result
     *
     * @param start the start to set
     */
    public void setStart(int start) {
        this.start = start;
    }

    /**
     * @param page     starts from 1
     * @param pageSize
     */
    public void setPage(int page, int pageSize) {
        // Overwrites start only; the limit is left alone, so callers set the page size through
        // setLimit as well.
        this.start = computeOffset(page, pageSize);
    }

    /**
     * @param page     starts from 1
     * @param pageSize
     * @return the zero-based starting offset
     */
    public static int computeOffset(int page, int pageSize) {
        // Pages count from 1: page 3 of size 20 gives (3 - 1) * 20 = 40. Page 0 or a negative page
        // gives a negative offset, and a large page times size can overflow int.
        return (page - 1) * pageSize;
    }

    /**
     * @return the limit
     */
    public int getLimit() {
        return limit;
    }

    /**
     * Sets the limit result within the candidate query result; values outside
     * 1..10000000 fall back to 10000000
     *
     * @param limit the limit to set
     */
    public void setLimit(int limit) {
        // Zero, negative or oversized values fall back to the 10000000 cap rather than being
        // rejected, so the limit is never 0 after this call.
        this.limit = limit > 0 && limit <= 10000000 ? limit : 10000000;
    }

    /**
     * @return the sortField
     */
    public String getSortField() {
        return sortField;
    }

    /**
     * @param sortField the sortField to set
     */
    public void setSortField(String sortField) {
        this.sortField = sortField;
    }

    /**
     * @return the cacheEnabled
     */
    public boolean isCacheEnabled() {
        return cacheEnabled;
    }

    /**
     * @param cacheEnabled the cacheEnabled to set
     */
    public void setCacheEnabled(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
    }

    /**
     * @return the countTotal
     */
    public boolean isCountTotal() {
        return countTotal;
    }

    /**
     * @param countTotal the countTotal to set
     */
    public void setCountTotal(boolean countTotal) {
        this.countTotal = countTotal;
    }

    /**
     * @return the highlighter
     */
    public Highlighter getHighlighter() {
        return highlighter;
    }

    /**
     * @param highlighter the highlighter to set
     */
    public void setHighlighterInstance(Highlighter highlighter) {
        this.highlighter = highlighter;
    }

    /**
     * @param highlighterFactory
     * @throws ParseException
     * @throws IOException
     * @see com.lorlator.appl.search.highlight.HighlighterFactory#createHighlighter(String, FieldList)
     */
    public void prepareHighlighter(final HighlighterFactory highlighterFactory) throws ParseException, IOException {
        final String query = getQueryText();
        if ("*".equals(query) || Strings.isNullOrEmpty(query)) {
            setHighlighterInstance(null);
            setCountTotal(false);
            setWildcard(false);
            setFuzzy(false);
        } else {
            setHighlighterInstance(highlighterFactory.createHighlighter(query, new FieldList(getFields())));
        }
    }

    /**
     * Failover can only be set, never cleared, on this instance.
     */
    public void markFailedOver() {
        this.failedOver = true;
    }

    public boolean isFailedOver() {
        return failedOver;
    }

    public FailoverMode getFailoverMode() {
        return failoverMode;
    }

    public void setFailoverMode(FailoverMode failoverMode) {
        this.failoverMode = failoverMode;
    }

    /**
     * @return the connection
     */
    public Connection getConnection() {
        return connection;
    }

    /**
     * @param connection the connection to set
     */
    public void setConnection(Connection connection) {
        this.connection = connection;
    }
}
