package com.lorlator.core.index.module.field;

import com.google.common.collect.Multimap;
import com.lorlator.appl.ResultPopulator;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.facility.Facility;
import com.lorlator.core.index.FacetConfigurable;
import com.lorlator.core.index.FacetMode;
import com.lorlator.core.index.query.clause.QueryClause;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.document.Document;
import org.apache.lucene.facet.FacetField;
import org.apache.lucene.facet.FacetsConfig;
import org.apache.lucene.search.BooleanClause.Occur;
import org.apache.solr.common.SolrInputDocument;

/**
 * Training center id indexer.
 */
public class TrainingCenterIdField extends AttributeIndexer implements FacetConfigurable{
	
	// Default training center id for classroom and scheduled modules.
	private static final String defaultCenterId = "";

	@Override
	public void addToDocument(ModuleIndexEntry moduleIndexEntry, Document document) {
		String value = null;
		
		// Are we looking at a Module type for which Training Center is applicable?
		if (Module.SCHEDULE == moduleIndexEntry.getType()) {
			// Set the 'dummy' training center id as a default value
			value = defaultCenterId;
			// Use the real training center id when a center code is present and
			// is not matched by Facility.exists.
			if (StringUtils.isNotBlank(moduleIndexEntry.getTrainingCenterCode())
				&& !Facility.exists(moduleIndexEntry.getTrainingCenterCode())) {
				value = moduleIndexEntry.getTrainingCenterId();
			} 
		}

        if (StringUtils.isNotBlank(value)) {
            document.add(IndexField.TRAINING_CENTER_ID.toIndexable(value));
            document.add(new FacetField(getFieldName(), value));
        }
	}

	@Override
	public void addFilterField(LearningObjectRecord candidate,	ResultPopulator<IndexField, LearningObjectRecord> resultPopulator) {
		candidate.setSubject(resultPopulator.getFieldValue(IndexField.TRAINING_CENTER_ID));
	}
	
	@Override
	public void addToSolrDocument(ModuleIndexEntry moduleIndexEntry, SolrInputDocument document) {
		String value = null;
		
		// Are we looking at a Module type for which Training Center is applicable?
		if (Module.SCHEDULE == moduleIndexEntry.getType()) {
			// Set the 'dummy' training center id as a default value
			value = defaultCenterId;
			// Use the real training center id when a center code is present and
			// is not matched by Facility.exists.
			if (StringUtils.isNotBlank(moduleIndexEntry.getTrainingCenterCode())
				&& !Facility.exists(moduleIndexEntry.getTrainingCenterCode())) {
				value = moduleIndexEntry.getTrainingCenterId();
			} 
		}

        if (StringUtils.isNotBlank(value)) {
            document.addField(IndexField.TRAINING_CENTER_ID.getSolrName(), value);
            document.addField(this.getFieldName(), value);
        }
	}

	
	@Override
	public void addSearchClauses(ModuleSearchCriteria moduleSearchCriteria,	Multimap<Occur, QueryClause> addTo) {
		if (CollectionUtils.isNotEmpty(moduleSearchCriteria.getLocations())) {
			moduleSearchCriteria.addFieldCriteria(IndexField.TRAINING_CENTER_ID, moduleSearchCriteria.getLocations());
		}
	}
	
    @Override
    public void configureFacets(FacetsConfig facetsConfig) {
    	FacetConfigurable.super.configureFacets(facetsConfig);
        facetsConfig.setIndexFieldName(getFieldName(), IndexField.TRAINING_CENTER_ID.getSolrName());
    }

	@Override
    public FacetMode getFacetType() {
        return FacetMode.SINGLE_VALUED;
    }

    @Override
    public String getFieldName() {
        return IndexField.TRAINING_CENTER_ID.getFacetSupplier().get();
    }

}
