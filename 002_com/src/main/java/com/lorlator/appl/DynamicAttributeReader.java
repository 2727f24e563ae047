/*
 * Wraps one Lucene or Solr document and reads field values from it through a backend-specific
 * DynamicValueReader chosen by the constructor overload. Subclasses therefore read both index
 * types the same way, looking up each value by the field's name, optionally followed by a postfix.
 */
package com.lorlator.appl;

import com.google.common.collect.Maps;
import com.lorlator.appl.catalog.dynamicattributes.AttributeType;
import com.lorlator.appl.catalog.dynamicattributes.DynamicAttribute2;
import com.lorlator.core.index.IndexableField2;

import java.util.Map;

import org.apache.lucene.document.Document;
import org.apache.solr.common.SolrDocument;

public abstract class DynamicAttributeReader<F extends IndexableField2<R>, R extends SearchResult> {

	/**
	 * Fixed at construction, and every getter and populate delegates to it.
	 */
	private DynamicValueReader<F, R> reader;
	
	public DynamicAttributeReader (Document doc) {
		this.reader = new LuceneDynamicValueReader<F, R>(doc);
	}
	
	public DynamicAttributeReader (SolrDocument doc) {
		this.reader = new SolrDynamicValueReader<F, R>(doc);
	}

	public String[] getValues(F field) {
		return reader.getValues(field);
	}
	
	public String getValue(F field) {
		return reader.getValue(field);
	}
	
	public String[] getValues(F field, String postfix) {
		return reader.getValues(field, postfix);
	}
	
	public String getValue(F field, String postfix) {
		return reader.getValue(field, postfix);
	}

	/**
	 * Merges each document field whose name starts with the field's name into the attribute's
	 * existing map, or into a fresh map if it has none. The map is then set back, so an attribute
	 * that had none gets one.
	 */
	public <S extends DynamicAttributed> void populate(S attribute, AttributeType type, F field) {
		Map<String, DynamicAttribute2> valueMap = Maps.newHashMap(); 
		if (attribute.getDynamicAttributeValueMap() != null) valueMap = attribute.getDynamicAttributeValueMap();
		
		reader.populate(valueMap, type, field);
		attribute.setDynamicAttributeValueMap(valueMap);
	}

	
}
