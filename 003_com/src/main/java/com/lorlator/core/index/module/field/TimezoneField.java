/*
 * Indexes a module entry's timezone as a searchable field and as a facet in Lucene and Solr, and
 * turns requested timezones into a field criterion. When results are read, the stored timezone is
 * copied into the candidate's language. The facet dimension is named by getFieldName, and
 * configureFacets maps it onto the TIMEZONE Solr name, so the Lucene facet values go to that index
 * field. FacetsConfig.build reads this mapping when it turns the FacetField into indexable fields.
 */
package com.lorlator.core.index.module.field;

import com.google.common.collect.Multimap;
import com.lorlator.appl.ResultPopulator;
import com.lorlator.core.index.FacetConfigurable;
import com.lorlator.core.index.FacetMode;
import com.lorlator.core.index.query.clause.QueryClause;

import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.document.Document;
import org.apache.lucene.facet.FacetField;
import org.apache.lucene.facet.FacetsConfig;
import org.apache.lucene.search.BooleanClause.Occur;
import org.apache.solr.common.SolrInputDocument;

/**
 * Indexes ModuleIndexEntry.timezone
 */
public class TimezoneField extends AttributeIndexer implements FacetConfigurable{

	@Override
	public void addToDocument(ModuleIndexEntry moduleIndexEntry, Document document) {
		String value = moduleIndexEntry.getTimezone();
        // Blank timezones add neither the search field nor the facet, so both appear together or
        // not at all.
        if (StringUtils.isNotBlank(value)) {
        	document.add(IndexField.TIMEZONE.toIndexable(value));            
            document.add(new FacetField(getFieldName(), value));
		}
	}

	@Override
	public void addToSolrDocument(ModuleIndexEntry moduleIndexEntry, SolrInputDocument document) {
		String value = moduleIndexEntry.getTimezone();
        if (StringUtils.isNotBlank(value)) {
        	document.addField(IndexField.TIMEZONE.getSolrName(), value);       
            // Solr gets the facet as a plain field named by getFieldName, alongside the TIMEZONE
            // field.
            document.addField(this.getFieldName(), value);
		}
	}
	
	@Override
	public void addFilterField(LearningObjectRecord candidate,	ResultPopulator<IndexField, LearningObjectRecord> resultPopulator) {
		// The stored text is copied through without conversion.
		candidate.setLanguage(resultPopulator.getFieldValue(IndexField.TIMEZONE));
	}
	
    @Override
    public void configureFacets(FacetsConfig facetsConfig) {
    	FacetConfigurable.super.configureFacets(facetsConfig);
        facetsConfig.setIndexFieldName(getFieldName(), IndexField.TIMEZONE.getSolrName());
    }

	@Override
    public FacetMode getFacetType() {
        // Matches the indexing methods, which add at most one facet value per entry.
        return FacetMode.SINGLE_VALUED;
    }

    @Override
    public String getFieldName() {
        return IndexField.TIMEZONE.getFacetSupplier().get();
    }
	
    @Override
	public void addSearchClauses(ModuleSearchCriteria moduleSearchCriteria,	Multimap<Occur, QueryClause> addTo) {		
    	// A null or empty set adds no criterion. Otherwise the whole set is registered on
    	// moduleSearchCriteria, and addTo is left unchanged.
    	Set<String> timezones = moduleSearchCriteria.getTimezones();
    	if (!CollectionUtils.isEmpty(timezones)) {
    		moduleSearchCriteria.addFieldCriteria(IndexField.TIMEZONE, timezones);
		}
	}
}
