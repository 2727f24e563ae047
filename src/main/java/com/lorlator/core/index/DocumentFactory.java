package com.lorlator.core.index;

import java.io.IOException;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.facet.taxonomy.directory.DirectoryTaxonomyWriter;
import org.apache.solr.common.SolrInputDocument;

/**
 * Turns one kind of record into the documents of a search index: a Solr document, or a Lucene
 * document with its facets.
 *
 * @param <T> the records indexed
 */
public abstract class DocumentFactory<T> {

	public abstract SolrInputDocument toSolrDocument(T record);

	public abstract Document toDocument(T record, DirectoryTaxonomyWriter taxo) throws IOException;

	/**
	 * The name of the field that holds a document's id.
	 */
	public abstract String getIdFieldName();

	/**
	 * The analyzer the index's text fields are written and searched with.
	 */
	public Analyzer createAnalyzer() {
		// Returns a new analyzer on each call. Overrides must use the same one for writing and
		// searching, or terms will not match.
		return new StandardAnalyzer();
	}

	/**
	 * The name of the field that holds the learning id; by default the id field.
	 */
	public String getLearningIdFieldName() {
		// Override where learning ids live in a field of their own; otherwise both names are the
		// same.
		return getIdFieldName();
	}
}
