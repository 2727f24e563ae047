package com.lorlator.appl;

import com.lorlator.appl.catalog.dynamicattributes.AttributeType;
import com.lorlator.appl.catalog.dynamicattributes.DynamicAttribute2;
import com.lorlator.core.index.IndexableField2;

import java.util.Map;

/**
 * Used mainly for reading dynamic attributes attached to fields from an index.
 * The abstract methods are required to be overriden, as they differ between
 * lucene and solr.
 *
 */
abstract class DynamicValueReader<F extends IndexableField2, R extends SearchResult> {

	public abstract String[] getValues(F field);

	public abstract String getValue(F field);

	public abstract String[] getValues(F field, String postfix);

	public abstract String getValue(F field, String postfix);

	public abstract void populate(Map<String, DynamicAttribute2> valueMap, AttributeType type, F field);

}
