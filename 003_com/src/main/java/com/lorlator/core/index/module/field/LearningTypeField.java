/*
 * Indexes a module's learning type by its English label: an uppercased label in the main field and
 * in a Lucene facet, and the original label in the exact field. Facets are configured as
 * single-valued and mapped so the facet dimension is written under the LEARNINGTYPE index field
 * name. On reading results the stored label is turned back into a Module through Module.fromLabel.
 * Modules with no type get none of these fields.
 */
package com.lorlator.core.index.module.field;

import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.ResultPopulator;
import com.lorlator.core.index.FacetConfigurable;
import com.lorlator.core.index.FacetMode;

import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.document.Document;
import org.apache.lucene.facet.FacetField;
import org.apache.lucene.facet.FacetsConfig;
import org.apache.solr.common.SolrInputDocument;

public class LearningTypeField extends AttributeIndexer implements FacetConfigurable{

	@Override
	public void addToDocument(ModuleIndexEntry course, Document doc) {
		if (course.getType() != null) {
			// Example: an English label "Classroom" becomes "CLASSROOM" for the main field and
			// facet, while the exact field keeps "Classroom".
			String label = course.getType().getLabel(Locale.ENGLISH).toUpperCase();
			String l = course.getType().getLabel(Locale.ENGLISH);
			doc.add(IndexField.LEARNINGTYPE.createField(label));
			doc.add(IndexField.LEARNINGTYPE.createExactField(l));

			// The facet dimension name comes from getFieldName, which configureFacets ties to the
			// LEARNINGTYPE index field; the two must stay in step or facet counts land under a
			// different field.
			doc.add(new FacetField(getFieldName(), label));
		}
	}

	@Override
	public void addToSolrDocument(ModuleIndexEntry course, SolrInputDocument sdoc) {
		if (course.getType() != null) {
			String label = course.getType().getLabel(Locale.ENGLISH).toUpperCase();
			String l = course.getType().getLabel(Locale.ENGLISH);
			sdoc.addField(IndexField.LEARNINGTYPE.getFieldName(), label);
			// Solr lowercases the exact label, so "Classroom" is stored there as "classroom".
			sdoc.addField(IndexField.LEARNINGTYPE.getExactFieldName(), StringUtils.lowerCase(l));

			sdoc.addField(getFieldName(), label);
		}
	}

	@Override
	public void addFilterField(LearningObjectRecord record, ResultPopulator<IndexField, LearningObjectRecord> populator) {
		String learning = populator.getFieldValue(IndexField.LEARNINGTYPE);
		// Blank or missing text yields a null learning type instead of calling Module.fromLabel.
		record.setLearningType(StringUtils.isBlank(learning) ? null : Module.fromLabel(learning));
	}

	@Override
	public void configureFacets(FacetsConfig configuration) {
		// The default facet setup runs first, then the dimension is pointed at the LEARNINGTYPE
		// field name.
		FacetConfigurable.super.configureFacets(configuration);
		configuration.setIndexFieldName(getFieldName(), IndexField.LEARNINGTYPE.getFieldName());
	}

	@Override
	public FacetMode getFacetType() {
		// Single-valued fits the indexing side, which adds at most one facet value per module.
		return FacetMode.SINGLE_VALUED;
	}

	@Override
	public String getFieldName() {
		return IndexField.LEARNINGTYPE.getNameSupplier().get();
	}

}
