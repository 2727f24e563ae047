/*
 * Treats the single-valued subject category of a learning object as both a search field and a
 * facet. It copies the category id from auxiliary values onto the search result and turns
 * requested category ids into a field criterion. A non-blank id is written to Lucene as a plain
 * field plus a FacetField, or to Solr under the plain and facet field names.
 */
package com.lorlator.core.index.module;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Multimap;
import com.lorlator.appl.AuxRecordPopulator;
import com.lorlator.core.index.FacetedIndexField;
import com.lorlator.core.index.IndexFieldType;
import com.lorlator.core.index.query.criteria.FieldCriterion;
import com.lorlator.dao.binding.LearningObject;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.document.Document;
import org.apache.lucene.facet.FacetField;
import org.apache.lucene.facet.FacetsConfig;
import org.apache.lucene.search.BooleanClause.Occur;
import org.apache.solr.common.SolrInputDocument;

public class SubjectCategoryModule extends FacetModule implements FacetedIndexField {

	private static final String noneValue = "".intern();
	
	public SubjectCategoryModule() {
		super();
	}
	
	@Override
	public void populateResult(LearningObjectSearchResult result, AuxRecordPopulator<CatalogField, LearningObject, LearningObjectSearchResult> aux, LearningObject record) {
		result.setSubjectCategoryId(aux.getValue(CatalogField.SUBJECT_CATEGORY));
	}

	@Override
	public void addSubjectCategoryCriteria (LearningObjectSearchRequest request, Multimap<Occur, FieldCriterion> criteria) {
    	// No criterion is added when the requested ids are null, empty or contain noneValue,
    	// leaving the search unfiltered by category; ImmutableSet.copyOf rejects null elements.
    	if (!CollectionUtils.isEmpty(request.getSubjectCategoryIds()) && !request.getSubjectCategoryIds().contains(noneValue)) {
        	request.addFieldCriteria(CatalogField.SUBJECT_CATEGORY, ImmutableSet.copyOf(request.getSubjectCategoryIds()));
        }
	}
	
    @Override
    public void configureFacets(FacetsConfig config) {
        FacetedIndexField.super.configureFacets(config);
        // The facet dimension used by addToDocument is stored under the subject category field
        // instead of the default facet index field.
        config.setIndexFieldName(getIndexFieldName(), CatalogField.SUBJECT_CATEGORY.getFieldName());
    }
	
    @Override public IndexFieldType getFieldCardinality() { return IndexFieldType.SINGLE_VALUED; }
    /**
     * get() throws if the catalog field has no facet field name.
     */
    @Override public String getIndexFieldName() { return CatalogField.SUBJECT_CATEGORY.getFacetFieldName().get(); }
	
	@Override
    public void addToDocument(ResultRecord resultRecord, Document document) {
        // A null or blank id adds nothing. The FacetField only takes effect once the document is
        // passed through FacetsConfig.build with the config set up in configureFacets.
        if (StringUtils.isNotBlank(resultRecord.getSubjectCategoryId())) {
        	document.add(CatalogField.SUBJECT_CATEGORY.createField(new String[]{resultRecord.getSubjectCategoryId()}));
        	document.add(new FacetField(getIndexFieldName(), resultRecord.getSubjectCategoryId()));
        }
    }
	
	@Override
    public void addToSolrDocument(ResultRecord resultRecord, SolrInputDocument document) {
        if (StringUtils.isNotBlank(resultRecord.getSubjectCategoryId())) {
        	document.addField(CatalogField.SUBJECT_CATEGORY.getFieldName(), resultRecord.getSubjectCategoryId());
        	document.addField(getIndexFieldName(), resultRecord.getSubjectCategoryId());
        }
    }

}
