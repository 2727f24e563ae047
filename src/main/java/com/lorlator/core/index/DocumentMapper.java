package com.lorlator.core.index;

import com.google.common.base.Function;

import java.io.IOException;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.facet.taxonomy.directory.DirectoryTaxonomyWriter;
import org.apache.lucene.index.Term;
import org.apache.solr.common.SolrInputDocument;

/**
 * Turns the items of one index into Lucene and Solr documents, and names the fields they are
 * found by.
 *
 * @param <T> the item indexed
 */
public abstract class DocumentMapper<T> {

    /** The field that holds the item's id. */
    public abstract String getIdField();

    /** The field that holds the id of the learning item; the id field where there is no other. */
    public String getLearningIdField() {
        // Mappers with no separate learning id find learning items by their own id, so both term
        // functions then build terms in the same field.
        return getIdField();
    }

    public abstract SolrInputDocument toSolrDocument(T item);

    public abstract Document toDocument(T item, DirectoryTaxonomyWriter taxoWriter) throws IOException;

    /** The analyzer the documents' text is indexed and searched with. */
    public Analyzer getAnalyzer() {
        // Each call builds a new analyzer, so every caller holds its own instance and closes it.
        return new StandardAnalyzer();
    }

    /** Maps an id to the term that finds the item's document. */
    public Function<String, Term> idTermFunction() {
        // Each call returns a new function bound to this mapper.
        return new IdTermFunction(this);
    }

    /** Maps a learning id to the term that finds the documents of that learning item. */
    public Function<String, Term> learningIdTermFunction() {
        return new LearningIdTermFunction(this);
    }
}
