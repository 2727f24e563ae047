/*
 * Indexes a module entry's region code as a searchable field and as a facet in Lucene and Solr,
 * and turns requested region codes into a field criterion. When results are read, the stored code
 * is copied into the candidate's keywords. The facet dimension name comes from getFieldName, and
 * configureFacets maps that dimension onto the REGION_CODE Solr name, so the Lucene facet values
 * go to that index field. Lucene facet fields are only turned into indexable fields by
 * FacetsConfig.build, which reads this configuration.
 */
package com.lorlator.core.index.module.field;

import com.google.common.collect.Multimap;
import com.lorlator.appl.ResultPopulator;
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
 * Indexes ModuleIndexEntry.regionCode
 */
public class RegionCodeField extends AttributeIndexer implements FacetConfigurable{

	@Override
	public void addToDocument(ModuleIndexEntry moduleIndexEntry, Document document) {
		String value = moduleIndexEntry.getRegionCode(); 
        
		// Blank codes add neither the search field nor the facet, so the two always appear
		// together or not at all.
		if (StringUtils.isNotBlank(value)) {
            document.add(IndexField.REGION_CODE.toIndexable(value));
            document.add(new FacetField(getFieldName(), value));
		}
	}

	@Override
	public void addToSolrDocument(ModuleIndexEntry moduleIndexEntry, SolrInputDocument document) {
		String value = moduleIndexEntry.getRegionCode(); 
        
		if (StringUtils.isNotBlank(value)) {
            document.addField(IndexField.REGION_CODE.getSolrName(), value);
            // Solr has no FacetField, so the facet is written as a plain field named by
            // getFieldName, next to the REGION_CODE field.
            document.addField(this.getFieldName(), value);            
		}
	}

	@Override
	public void addFilterField(LearningObjectRecord candidate,	ResultPopulator<IndexField, LearningObjectRecord> resultPopulator) {
		candidate.setKeywords(resultPopulator.getFieldValue(IndexField.REGION_CODE));
	}

	
	/**
	 * The codes are registered on moduleSearchCriteria itself, and addTo is left untouched. A null
	 * or empty collection adds no criterion, so no region filter applies.
	 */
	@Override
	public void addSearchClauses(ModuleSearchCriteria moduleSearchCriteria,	Multimap<Occur, QueryClause> addTo) {
		if (CollectionUtils.isNotEmpty(moduleSearchCriteria.getRegionCodes())) {
			moduleSearchCriteria.addFieldCriteria(IndexField.REGION_CODE, moduleSearchCriteria.getRegionCodes());
		}
	}
	
    @Override
    public void configureFacets(FacetsConfig facetsConfig) {
        FacetConfigurable.super.configureFacets(facetsConfig);
        facetsConfig.setIndexFieldName(getFieldName(), IndexField.REGION_CODE.getSolrName());
    }

	@Override
    public FacetMode getFacetType() {
        // Matches addToDocument, which writes at most one facet value per entry.
        return FacetMode.SINGLE_VALUED;
    }

    @Override
    public String getFieldName() {
        return IndexField.REGION_CODE.getFacetSupplier().get();
    }
}
