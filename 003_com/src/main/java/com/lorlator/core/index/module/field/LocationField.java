/*
 * Builds a display location string from a module's facility id, facility location and course mode
 * through CourseMode.formatLocation and indexes it only as an exact field in Lucene and Solr.
 * Modules whose formatted location is blank get no field. The value is derived, so nothing is read
 * back into records.
 */
package com.lorlator.core.index.module.field;

import com.google.common.collect.Maps;
import com.lorlator.appl.ResultPopulator;
import com.lorlator.appl.course.CourseMode;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.document.Document;
import org.apache.solr.common.SolrInputDocument;

public class LocationField extends AttributeIndexer {

	@Override
	public void addToDocument(ModuleIndexEntry course, Document doc) {
		// Both indexing paths call buildLocationString, so Lucene and Solr see the same derived
		// text.
		String l = buildLocationString(course);
		if (StringUtils.isNotBlank(l)) {
			doc.add(IndexField.LOCATION.createExactField(l));
		}
	}

	@Override
	public void addToSolrDocument(ModuleIndexEntry course, SolrInputDocument sdoc) {
		String l = buildLocationString(course);
		if (StringUtils.isNotBlank(l)) {
			// The Solr copy is lowercased, so exact Solr matches compare against lowercase text.
			sdoc.addField(IndexField.LOCATION.getExactFieldName(), StringUtils.lowerCase(l));
		}
	}

	/**
	 * Builds a one-entry map from facility id to facility location and hands it to formatLocation
	 * along with the same values; HashMap accepts a null facility id as the key.
	 */
	private String buildLocationString(ModuleIndexEntry course) {
		Map<String, String> data = Maps.newHashMap();
		data.put(course.getFacilityId(), course.getFacilityLocation());
		return CourseMode.formatLocation(course.getFacilityId(), course.getFacilityLocation(), course.getCourseMode(), data);
	}

	@Override
	public void addFilterField(LearningObjectRecord record, ResultPopulator<IndexField, LearningObjectRecord> populator) {
		// location is calculated - do not use.
	}

}
