/*
 * Builds one formatted location string per item and indexes it lower-cased, for both Lucene and
 * Solr; it adds no criteria and binds no filter values.
 */
package com.lorlator.core.index.module.attribute;

import com.google.common.collect.Maps;
import com.lorlator.appl.ListBinder;
import com.lorlator.appl.course.LocationFormatter;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.document.Document;
import org.apache.solr.common.SolrInputDocument;

public class LocationSearchHandler extends AttributeSearchHandler{
	
	@Override
	public void addToDocument(IndexedItem session, Document document) {
		String location = buildLocation(session);
		// Blank results are skipped, so no empty location term enters the index.
		if(StringUtils.isNotBlank(location)) {
			document.add(SearchField.LOCATION.toLowerCaseField(location));
		}
	}
	
	@Override
	public void addToSolrDocument(IndexedItem session, SolrInputDocument document) {
		String location = buildLocation(session);
		if(StringUtils.isNotBlank(location)) {
			// Lower-casing is done explicitly here, while the Lucene path hands the raw string to
			// toLowerCaseField.
			document.addField(SearchField.LOCATION.getLowerCaseFieldName(), StringUtils.lowerCase(location));
		}
	}
	
	private String buildLocation(IndexedItem location) {
		// The formatter gets a one-entry map from this item's location id to its name, alongside
		// the id, name and address themselves.
		Map<String, String> loc = Maps.newHashMap();
		loc.put(location.getLocationId(), location.getLocationName());
		return LocationFormatter.format(location.getLocationId(), location.getLocationName(), location.getLocationAddress(), loc);
	}
	
	@Override
	public void addToFilter(ModuleItem session, ListBinder<SearchField, ModuleItem> filter){
		
	}
}
