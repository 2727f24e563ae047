package com.lorlator.appl.search.highlight;

import com.lorlator.appl.search.FieldList;

import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.search.highlight.Highlighter;
import org.apache.lucene.search.highlight.QueryScorer;

/**
 * Makes the highlighter that marks the terms of a search's text in its results.
 */
public class HighlighterFactory {

    /**
     * One shared instance; the factory keeps no state.
     */
    public static final HighlighterFactory DEFAULT = new HighlighterFactory();

    /**
     * A highlighter for the terms of the query text, parsed against the given fields.
     */
    public Highlighter createHighlighter(String queryText, FieldList fields) throws ParseException {
        // The text is parsed here with the fields' analyzer. Text that does not parse throws
        // ParseException, and no highlighter is made.
        return new Highlighter(new QueryScorer(fields.parse(queryText)));
    }

    /**
     * Same as createHighlighter.
     */
    public Highlighter create(String queryText, FieldList fields) throws ParseException {
        return createHighlighter(queryText, fields);
    }
}
