/*
 * Indexes a learning object's language, filters searches by a list of language ids and exposes the
 * language as a multi-valued facet. Writes go through Lucene or Solr language writers.
 * configureFacets maps the facet dimension returned by getFieldName onto the LANGUAGE index field,
 * so that dimension's facet data is kept in that field.
 */
package com.lorlator.core.index.module;

import com.google.common.collect.Multimap;
import com.lorlator.appl.ObjectResultPopulator;
import com.lorlator.core.index.FacetConfigurable;
import com.lorlator.core.index.FacetMode;
import com.lorlator.core.index.query.clause.QueryClause;
import com.lorlator.dao.binding.LearningObject;
import com.lorlator.util.Validate;

import org.apache.lucene.document.Document;
import org.apache.lucene.facet.FacetsConfig;
import org.apache.lucene.search.BooleanClause;
import org.apache.solr.common.SolrInputDocument;

public class LanguageIndexer extends SearchFieldModule implements FacetConfigurable
{
    @Override
    public void populateResult(LearningObjectSearchResult result,
                               ObjectResultPopulator<IndexField, LearningObject, LearningObjectSearchResult> populator,
                               LearningObject bean)
    {
        // With a loaded bean the result takes the bean's locale tag; without one it falls back to
        // the indexed LANGUAGE value.
        result.setLanguage(bean == null ? populator.getValue(IndexField.LANGUAGE) : bean.getLocaleTag());
    }

    @Override
    public void addRequestCriteria(LearningObjectSearchRequest searchRequest,
                                   Multimap<BooleanClause.Occur, QueryClause> criteria)
    {
        // A null or empty language id list adds no criterion.
        if (!Validate.isEmpty(searchRequest.getLanguageIds()))
            searchRequest.addFieldCriteria(IndexField.LANGUAGE, searchRequest.getLanguageIds());
    }


    @Override
    public void write(IndexedLearningObject doc, Document document)
    {
        write(doc, new LanguageLuceneWriter(this, document));
    }

    @Override
    public void write(IndexedLearningObject doc, SolrInputDocument document)
    {
        write(doc, new LanguageSolrWriter(this, document));
    }

    @Override
    public void configureFacets(FacetsConfig config)
    {
        // The default facet configuration runs first, so the field mapping below is applied on top
        // of it.
        FacetConfigurable.super.configureFacets(config);
        config.setIndexFieldName(getFieldName(), IndexField.LANGUAGE.fieldName());
    }

    @Override
    public FacetMode getFacetType()
    {
        return FacetMode.MUTLI_VALUED;
    }

    @Override
    public String getFieldName()
    {
        // The facet dimension name is the LANGUAGE field's facet name, and configureFacets also
        // uses it.
        return IndexField.LANGUAGE.facetName().get();
    }
}
