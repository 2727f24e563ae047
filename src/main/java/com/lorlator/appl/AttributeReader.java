package com.lorlator.appl;

import com.lorlator.appl.catalog.dynamicattributes.AttributeSet;
import com.lorlator.appl.catalog.dynamicattributes.DynamicAttribute2;
import com.lorlator.core.index.FieldDef;

import java.util.Map;

/**
 * Reads the values of fields from a found search index document (a Lucene or a Solr one).
 *
 * @param <T> the field type
 * @param <S> the result the values are read for
 */
public abstract class AttributeReader<T extends FieldDef<?>, S extends IndexResult> {

	/** The value of the field kept under the given language (or other suffix); empty when there is none. */
	public abstract String getValue(T key, String lang);

	public abstract String getValue(T key);

	/** The values of the field kept under the given language (or other suffix); none when there are none. */
	public abstract String[] getValues(T key, String lang);

	public abstract String[] getValues(T key);

	/** Puts the dynamic attributes stored under the field's name, by their keys, into the map. */
	public abstract void collectAttributes(Map<String, DynamicAttribute2> attributes, AttributeSet set, T key);
}
