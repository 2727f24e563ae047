/*
 * Reads values for DynamicAttributeReader from a Lucene Document, naming each field by the field's
 * name plus a postfix stripped of whitespace.
 */
package com.lorlator.appl;

import com.lorlator.appl.catalog.dynamicattributes.AttributeType;
import com.lorlator.appl.catalog.dynamicattributes.DynamicAttribute2;
import com.lorlator.core.index.IndexableField2;

import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.document.Document;
import org.apache.lucene.index.IndexableField;

/**
 * Used by the DynamicAttributeReader when reading from lucene
 */
class LuceneDynamicValueReader<T extends IndexableField2<?>, S extends SearchResult> extends DynamicValueReader<T, S> {

	protected final Document document;

	protected LuceneDynamicValueReader(Document document) {
		this.document = document;
	}

	@Override
	public String getValue(T field, String postfix) {
		// A null or blank postfix adds nothing; for example, name "title" with postfix " _en "
		// reads "title_en".
		String nm = field.getFieldName() + StringUtils.stripToEmpty(postfix);
		// A missing field gives "" rather than null, and surrounding whitespace is removed.
		return StringUtils.stripToEmpty(document.get(nm));
	}

	@Override
	public String getValue(T field) {
		return getValue(field, null);
	}

	@Override
	public String[] getValues(T field, String postfix) {
		String nm = field.getFieldName() + StringUtils.stripToEmpty(postfix);
		// A missing field gives an empty array rather than null.
		return ArrayUtils.nullToEmpty(document.getValues(nm));
	}

	@Override
	public String[] getValues(T field) {
		return getValues(field, null);
	}

	@Override
	public void populate(Map<String, DynamicAttribute2> valueMap, AttributeType type, T field) {
		// Scans every stored field. The key is the name with the prefix removed, so with prefix
		// "attr_" the field "attr_color" gets key "color". A later field with the same name
		// overwrites an earlier one.
		for (IndexableField f : document.getFields()) {
			if (f.name().startsWith(field.getFieldName())) {
				String key = f.name().substring(field.getFieldName().length());
				valueMap.put(key, new DynamicAttribute2(key, f.stringValue(), type));
			}
		}
	}

}
