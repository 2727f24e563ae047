package com.lorlator.core.index;

import com.lorlator.appl.IndexResult;

import org.apache.lucene.document.Field;

/**
 * A field of a search index, as the writers and readers of the index documents see it.
 *
 * @param <R> the result the field's value is read into
 */
public interface FieldDescriptor<R extends IndexResult> {

	/** The name the field is stored under. */
	String getFieldName();

	/** The name of the field's companion searched when the search cache is on. */
	String getAlternateFieldName();

	/** The start of the names of the dynamic fields of this kind (one field per custom key). */
	String getPrefix();

	/** The Lucene field holding the value under the name given. */
	Field createField(String value, String fieldName);

	/** Notes a field name written to a document, so that searches can look in it. */
	void recordFieldName(String fieldName);
}
