/*
 * Declares the lookups the binders use to read an indexed document, so Lucene and Solr sources can
 * stand behind one type: one or many values per field spec, with an optional name suffix, and bulk
 * copying of prefixed fields into dynamic attributes.
 */
package com.lorlator.appl;

import com.lorlator.appl.catalog.dynamicattributes.DynamicAttribute2;
import com.lorlator.appl.catalog.dynamicattributes.AttributeType;
import com.lorlator.core.index.FieldSpec;

import java.util.Map;

abstract class FieldValueSource<F extends FieldSpec, R extends SearchHit> {
	public abstract String getValue(F field);
	public abstract String getValue(F field, String suffix);
	public abstract String[] getValues(F field);
	public abstract String[] getValues(F field, String suffix);
	public abstract void populateAttributes(
		Map<String, DynamicAttribute2> collect, 
		AttributeType type,
		F prefix);
}
