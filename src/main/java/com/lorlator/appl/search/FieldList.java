package com.lorlator.appl.search;

import com.lorlator.core.index.a.TextAnalyzer;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.queryparser.classic.MultiFieldQueryParser;

/**
 * Parses search text against a list of index fields; without an analyzer given, the text
 * analyzer of the index is used.
 */
public class FieldList extends MultiFieldQueryParser {

    public FieldList(Analyzer analyzer, String[] fields) {
        // MultiFieldQueryParser takes the fields first and the analyzer second.
        super(fields, analyzer);
    }

    public FieldList(String[] fields) {
        // Each parser gets a new text analyzer of its own.
        this(new TextAnalyzer(true), fields);
    }
}
