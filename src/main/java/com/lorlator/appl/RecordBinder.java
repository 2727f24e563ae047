package com.lorlator.appl;

import com.lorlator.core.index.FieldSpec;

import org.apache.lucene.document.Document;
import org.apache.solr.common.SolrDocument;

/**
 * Binds the fields of a search hit from a stored index document, Lucene's or Solr's: the values
 * of a field are read through the source that fits the document.
 */
public class RecordBinder<F extends FieldSpec<?>, R extends SearchHit> {

	/**
	 * The source is chosen once, by the constructor, to fit the kind of document; every getter
	 * reads through it.
	 */
	private final FieldValueSource<F, R> source;

	protected RecordBinder(Document doc) {
		this.source = new DocumentFieldSource<F, R>(doc);
	}

	protected RecordBinder(SolrDocument doc) {
		this.source = new SolrFieldSource<F, R>(doc);
	}

	public String getValue(F field) {
		return source.getValue(field);
	}

	public String getValue(F field, String suffix) {
		return source.getValue(field, suffix);
	}

	public String[] getValues(F field) {
		return source.getValues(field);
	}
}
