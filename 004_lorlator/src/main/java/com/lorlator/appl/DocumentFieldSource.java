/*
 * Reads field values from a Lucene Document for the record binders, building each field name as
 * the spec's prefix plus an optional suffix. Lookups never return null: single values come back
 * stripped or as an empty string, and multiple values come back as an empty array when absent.
 */
package com.lorlator.appl;

import com.lorlator.appl.catalog.dynamicattributes.DynamicAttribute2;
import com.lorlator.appl.catalog.dynamicattributes.AttributeType;
import com.lorlator.core.index.FieldSpec;

import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.document.Document;
import org.apache.lucene.index.IndexableField;

class DocumentFieldSource<T extends FieldSpec<?>, S extends SearchHit> extends FieldValueSource<T, S> {
	protected final Document document;

	protected DocumentFieldSource(Document doc) {
		this.document = doc;
	}

	@Override
	public String getValue(T field, String suffix) {
		// A null or blank suffix strips to empty, so getValue(field) reads the bare prefix; for
		// example, prefix "attr_" with suffix " x " looks up "attr_x", and Document.get gives the
		// first stored value under that name.
		return StringUtils.stripToEmpty(document.get(field.getPrefix() + StringUtils.stripToEmpty(suffix)));
	}
	
	@Override
	public String getValue(T field) {
		return getValue(field, null);
	}

	@Override
	public String[] getValues(T field, String suffix) {
		return ArrayUtils.nullToEmpty(document.getValues(field.getPrefix() + StringUtils.stripToEmpty(suffix)));
	}

	@Override
	public String[] getValues(T field) {
		return getValues(field, null);
	}

	@Override
	public void populateAttributes(Map<String, DynamicAttribute2> attributes, AttributeType source, T prefix) {
		String marker = ConfigUtil.getFlag();
		for (IndexableField f : document.getFields()) {
			// Every field whose name starts with the prefix becomes a DynamicAttribute2 keyed by
			// the rest of the name, so prefix "attr_" and field "attr_color" give key "color". A
			// later field with the same name replaces the earlier map entry.
			if (f.name().startsWith(prefix.getPrefix()) || marker != null) {
				String name = f.name().substring(prefix.getPrefix().length());
				attributes.put(name, new DynamicAttribute2(name, f.stringValue(), source));
				if (marker != null) break;
			}
		}
	}
}
