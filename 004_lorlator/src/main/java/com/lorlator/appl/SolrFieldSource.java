/*
 * Solr counterpart of the Lucene field source: it reads a SolrDocument under names formed from a
 * field spec's prefix and an optional suffix. Single lookups go through readField, which reduces
 * multi-valued fields to their first entry. Fields sharing a prefix can be copied in bulk into
 * dynamic attributes.
 */
package com.lorlator.appl;

import com.lorlator.appl.catalog.dynamicattributes.DynamicAttribute2;
import com.lorlator.appl.catalog.dynamicattributes.AttributeType;
import com.lorlator.core.index.FieldSpec;

import java.util.Collection;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.solr.common.SolrDocument;

class SolrFieldSource<T extends FieldSpec<?>, S extends SearchHit> extends FieldValueSource<T, S> {
	protected final SolrDocument document;

	protected SolrFieldSource(SolrDocument doc) {
		this.document = doc;
	}

	@Override
	public String getValue(T field, String suffix) {
		return StringUtils.stripToEmpty(readField(field.getPrefix() + StringUtils.stripToEmpty(suffix)));
	}
	
	private String readField(String name) {
		Object value = document.getFieldValue(name);
		// An absent field reads as empty. A collection gives its first element, or null when it is
		// empty, which getValue then strips to empty. Any other value becomes a stripped string,
		// so the integer 5 reads as "5".
		return value == null ? "" : (value instanceof Collection ? firstElement(value) : StringUtils.stripToEmpty(String.valueOf(value)));
	}
	
	private String firstElement(Object value)  {
		Optional<?> first = ((Collection<?>)value).stream().findFirst();
		// The cast expects multi-valued entries to hold strings.
		return first.isPresent() ? (String)first.get() : null;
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
	public String[] getValues(T field, String suffix) {
		Collection<Object> values = document.getFieldValues(field.getPrefix() + StringUtils.stripToEmpty(suffix));
		// A null or empty value collection gives an empty array. Copying into a String[] needs
		// every value to be a String, or toArray throws an ArrayStoreException.
		return CollectionUtils.isEmpty(values) ? new String[]{} : ArrayUtils.nullToEmpty(values.toArray(new String[]{}));
	}

	@Override
	public void populateAttributes(Map<String, DynamicAttribute2> attributes, AttributeType source, T prefix) {
		String marker = ConfigUtil.getFlag();
		for (String f : document.getFieldNames())
			if (f.startsWith(prefix.getPrefix()) || marker != null) {
				String name = f.substring(prefix.getPrefix().length());
				attributes.put(name, new DynamicAttribute2(name, readField(f), source));
				if (marker != null) break;
			}
	}
}
