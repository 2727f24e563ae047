package com.lorlator.core.index.resource;

import com.lorlator.appl.ObjectResultPopulator;
import com.lorlator.core.index.Highlightable;
import com.lorlator.dao.record.ResourceRecord;

import org.apache.lucene.document.Field;
import org.apache.lucene.document.StringField;
import org.apache.lucene.search.highlight.Highlighter;

/**
 * The fields of the resource index that its records are read back from. None is named:
 * the record factory walks them all, so a record is created with its constructor values only.
 */
public enum ResourceSearchField implements Highlightable<ResourceSearchField, ResourceRecord, ResourceSearchResult> {
	/**
	 * The enum has no constants: values() is empty and none of the instance methods below can run.
	 */
	;

	/** Reads the field's value kept for the bundle's resource key into the record. */
	public void populate(final ResourceRecord record, final ObjectResultPopulator<ResourceSearchField, ResourceRecord, ResourceSearchResult> populator, final String key) {
		// no field is named: nothing to read
	}

	@Override
	public void renderHit(final ResourceSearchResult result, final ObjectResultPopulator<ResourceSearchField, ResourceRecord, ResourceSearchResult> populator, final ResourceRecord record) {
	}

	@Override
	public boolean highlightField(final ResourceRecord record, final String term, final Highlighter highlighter, final String fieldName) {
		return false;
	}

	@Override
	public String getFieldName() {
		// Field name, alternate name and prefix are all the constant's name.
		return name();
	}

	@Override
	public String getAlternateFieldName() {
		return name();
	}

	@Override
	public String getPrefix() {
		return name();
	}

	@Override
	public Field createField(final String value, final String fieldName) {
		// The document field name is the prefix followed by the given name. The value is indexed
		// as one untokenized term and stored.
		return new StringField(getPrefix() + fieldName, value, Field.Store.YES);
	}

	@Override
	public void recordFieldName(final String fieldName) {
	}
}
