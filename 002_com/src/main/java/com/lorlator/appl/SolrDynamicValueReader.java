/*
 * Reads values for DynamicAttributeReader from a SolrDocument, naming each field by the field's
 * name plus a postfix stripped of whitespace. A stored value may be a single object or a
 * collection, and the single-value read takes the first element of a collection.
 */
package com.lorlator.appl;

import com.lorlator.appl.catalog.dynamicattributes.AttributeType;
import com.lorlator.appl.catalog.dynamicattributes.DynamicAttribute2;
import com.lorlator.core.index.IndexableField2;

import java.util.Collection;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.solr.common.SolrDocument;

/**
 * Used by the DynamicAttributeReader when reading from solr
 */
class SolrDynamicValueReader<T extends IndexableField2<?>, S extends SearchResult> extends DynamicValueReader<T, S> {

	protected final SolrDocument document;

	protected SolrDynamicValueReader(SolrDocument document) {
		this.document = document;
	}

	@Override
	public String getValue(T field, String postfix) {
		String nm = field.getFieldName() + StringUtils.stripToEmpty(postfix);
		// readFieldValue may return null for an empty collection; stripToEmpty turns that and a
		// missing field into "".
		return StringUtils.stripToEmpty(readFieldValue(nm));
	}
	
	/**
	 * Reads the value of the named field from the document; for a multi-valued
	 * field, its first value as stored.
	 *
	 * @param fieldName The field to read
	 * @return The value of the document's field with the given name
	 */
	private String readFieldValue(String fieldName) {
		// Returns "" for a missing field. For a collection it returns the first element, cast to
		// String, or null if the collection is empty. Any other object is converted with
		// String.valueOf and stripped.
		Object fieldValue = document.getFieldValue(fieldName);
		String fv = "";
		if (fieldValue != null) {
			if (fieldValue instanceof Collection) {
				// Elements must be Strings for this cast to succeed.
				Optional<String> firstVal = ((Collection<?>)fieldValue).stream().map(obj -> (String)obj).findFirst();
				fv = firstVal.isPresent() ? firstVal.get() : null;
			}
			else {
				fv = StringUtils.stripToEmpty(String.valueOf(fieldValue));
			}
		}
		return fv;
	}

	@Override
	public String getValue(T field) {
		return getValue(field, null);
	}
	
	@Override
	public String[] getValues(T field) {
		return getValues(field, null);
	}

	@Override
	public String[] getValues(T field, String postfix) {
		String name = field.getFieldName() +  StringUtils.stripToEmpty(postfix);
		Collection<Object> results = document.getFieldValues(name);
		// A null or empty value list gives an empty array, never null.
		if (CollectionUtils.isEmpty(results)) {
			return new String[0];
		}
		else {
			// Copying into a String array requires every stored value to be a String.
			return ArrayUtils.nullToEmpty(results.toArray(new String[0]));
		}
	}


	@Override
	public void populate(Map<String, DynamicAttribute2> valueMap, AttributeType type, T field) {
		// Works like the Lucene version, except each matching field contributes readFieldValue's
		// result, so a multi-valued field keeps only its first value.
		for (String name : document.getFieldNames()) {
			if (name.startsWith(field.getFieldName())) {
				String key = name.substring(field.getFieldName().length());
				valueMap.put(key, new DynamicAttribute2(key, readFieldValue(name), type));
			}
		}
	}

}
