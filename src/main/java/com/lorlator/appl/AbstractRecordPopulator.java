package com.lorlator.appl;

import com.lorlator.core.index.FieldDef;

import org.apache.lucene.document.Document;
import org.apache.solr.common.SolrDocument;

/**
 * Fills a result from a found search index document, Lucene or Solr: the fields read their values
 * through it.
 *
 * @param <F> the field type
 * @param <R> the result that is filled
 */
public abstract class AbstractRecordPopulator<F extends FieldDef<?>, R extends IndexResult> {

	private final AttributeReader<F, R> reader;

	protected AbstractRecordPopulator(final Document document) {
		// The constructor that runs picks the reader, Lucene or Solr, and every getter below reads
		// through it.
		this.reader = new DocumentAttributeSource<F, R>(document);
	}

	protected AbstractRecordPopulator(final SolrDocument solrDocument) {
		this.reader = new SolrAttributeSource<F, R>(solrDocument);
	}

	public String getValue(final F field) {
		return reader.getValue(field);
	}

	/**
	 * The suffix is the language, or other suffix, that the value is kept under.
	 */
	public String getValue(final F field, final String suffix) {
		return reader.getValue(field, suffix);
	}

	public String[] getValues(final F field) {
		return reader.getValues(field);
	}

	public String[] getValues(final F field, final String suffix) {
		return reader.getValues(field, suffix);
	}

	/** The values of the field. */
	public String[] get(final F field) {
		// Same as getValues(field).
		return getValues(field);
	}

	/** The value of the field. */
	public String getString(final F field) {
		// Same as getValue(field).
		return getValue(field);
	}
}
