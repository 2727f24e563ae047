package com.lorlator.core.index;

import com.lorlator.appl.SearchHit;

import org.apache.lucene.document.Field;

/**
 * A field of a search index: the prefix its stored names start with, and how a value becomes a
 * field of the index document. R is the hit type read back from the index.
 */
public interface FieldSpec<R extends SearchHit> {

	/** The prefix of the names this field is stored under. */
	String getPrefix();

	/** The index field for the given values (the value first, then its title). */
	Field createField(String[] values);

	/** Notes that a field of the given name was written for this spec. */
	void registerField(String fieldName);
}
