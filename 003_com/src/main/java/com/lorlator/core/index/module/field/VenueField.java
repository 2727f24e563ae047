/*
 * Gathers up to five text attributes of a module entry into one multi-valued VENUE field in Lucene
 * and Solr: session location, training center name, training center location, notes and objective.
 * A single query on VENUE can therefore match any of them. Each attribute is checked and added on
 * its own, so the field holds one value per non-blank attribute, possibly none. Nothing is read
 * back into a candidate record.
 */
package com.lorlator.core.index.module.field;

import com.lorlator.appl.ResultPopulator;

import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.document.Document;
import org.apache.solr.common.SolrInputDocument;

/**
 * Virtual field for searching.
 */
public class VenueField extends AttributeIndexer {
	
	@Override
	public void addToDocument(ModuleIndexEntry moduleIndexEntry, Document document) {
		String sessionLocationValue = moduleIndexEntry.getSessionLocation(); 
		if (StringUtils.isNotBlank(sessionLocationValue)) {
            // The same field name is added repeatedly, and a Lucene document keeps each addition
            // as a separate VENUE value.
            document.add(IndexField.VENUE.toIndexable(sessionLocationValue));
		}
		
		String trainingCenterValue = moduleIndexEntry.getTrainingCenterName(); 
		if (StringUtils.isNotBlank(trainingCenterValue)) {
            document.add(IndexField.VENUE.toIndexable(trainingCenterValue));
		}
		
		String trainingCenterLocationValue = moduleIndexEntry.getTrainingCenterLocation(); 
		if (StringUtils.isNotBlank(trainingCenterLocationValue)) {
            document.add(IndexField.VENUE.toIndexable(trainingCenterLocationValue));
		}

		// Notes and objective are searched through VENUE as well, even though they are not
		// locations.
		String notesValue = moduleIndexEntry.getNotes(); 
		if (StringUtils.isNotBlank(notesValue)) {
            document.add(IndexField.VENUE.toIndexable(notesValue));
		}

		String objectiveValue = moduleIndexEntry.getObjective(); 
		if (StringUtils.isNotBlank(objectiveValue)) {
            document.add(IndexField.VENUE.toIndexable(objectiveValue));
		}
	}

	@Override
	public void addToSolrDocument(ModuleIndexEntry moduleIndexEntry, SolrInputDocument document) {
		String sessionLocationValue = moduleIndexEntry.getSessionLocation(); 
		if (StringUtils.isNotBlank(sessionLocationValue)) {
            // SolrInputDocument.addField appends to an existing field instead of replacing it, so
            // the values build up a list under one name.
            document.addField(IndexField.VENUE.getSolrName(), sessionLocationValue);
		}
		
		String trainingCenterValue = moduleIndexEntry.getTrainingCenterName(); 
		if (StringUtils.isNotBlank(trainingCenterValue)) {
            document.addField(IndexField.VENUE.getSolrName(), trainingCenterValue);
		}
		
		String trainingCenterLocationValue = moduleIndexEntry.getTrainingCenterLocation(); 
		if (StringUtils.isNotBlank(trainingCenterLocationValue)) {
            document.addField(IndexField.VENUE.getSolrName(), trainingCenterLocationValue);
		}

		// Additions follow the same order and blank checks as the Lucene path, so both indexes
		// hold the same values.
		String notesValue = moduleIndexEntry.getNotes(); 
		if (StringUtils.isNotBlank(notesValue)) {
            document.addField(IndexField.VENUE.getSolrName(), notesValue);
		}

		String objectiveValue = moduleIndexEntry.getObjective(); 
		if (StringUtils.isNotBlank(objectiveValue)) {
            document.addField(IndexField.VENUE.getSolrName(), objectiveValue);
		}
	}

	/**
	 * The body is empty, so result population sets nothing from VENUE.
	 */
	@Override
	public void addFilterField(LearningObjectRecord candidate,	ResultPopulator<IndexField, LearningObjectRecord> resultPopulator) {}
}
