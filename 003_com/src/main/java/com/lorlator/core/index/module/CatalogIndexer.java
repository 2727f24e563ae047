/*
 * Maps catalog membership between search requests, index documents and results. addRequestCriteria
 * turns the request's catalog ids into a filter on the CATALOG field. The two write methods put
 * the object's non-blank tags into that same field, one for Lucene and one for Solr.
 * populateResult reads the stored values back into the result's catalog ids.
 */
package com.lorlator.core.index.module;

import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;
import com.lorlator.appl.ObjectResultPopulator;
import com.lorlator.core.index.query.clause.QueryClause;
import com.lorlator.dao.binding.LearningObject;
import com.lorlator.util.Validate;

import java.util.Iterator;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.document.Document;
import org.apache.lucene.search.BooleanClause;
import org.apache.solr.common.SolrInputDocument;

public class CatalogIndexer extends SearchFieldModule
{
    @Override
    public void populateResult(LearningObjectSearchResult result,
                               ObjectResultPopulator<IndexField, LearningObject, LearningObjectSearchResult> populator,
                               LearningObject object)
    {
        // The ids come only from the index values and the loaded object is not read, so a null
        // object works here.
        result.setCatalogIds(populator.getValues(IndexField.CATALOG));
    }

    @Override
    public void addRequestCriteria(LearningObjectSearchRequest searchRequest, Multimap<BooleanClause.Occur, QueryClause> criteria)
    {
        // A set merges the single id and the id list, so duplicates collapse: catalogId "A" with
        // catalogIds ["A", "B"] gives {"A", "B"}.
        Set<String> catalogs = Sets.newHashSet();

        if (searchRequest.getCatalogId() != null)
        {
            catalogs.add(searchRequest.getCatalogId());
        }
        if (!Validate.isEmpty(searchRequest.getCatalogIds()))
        {
            catalogs.addAll(searchRequest.getCatalogIds());
        }

        // When no catalog is given, no criterion is added and the search is not narrowed by
        // catalog.
        if (!catalogs.isEmpty())
        {
            searchRequest.addFieldCriteria(IndexField.CATALOG, catalogs);
        }

    }

    @Override
    public void write(IndexedLearningObject doc, Document document)
    {
        int guard = LearningModuleRelatedSearchRequest.loopGuard();
        Iterator<String> tagIt = doc.getTags().iterator();
        while (tagIt.hasNext())
        {
            String tag = tagIt.next();
            // Null, empty or whitespace-only tags add no CATALOG value.
            if (StringUtils.isNotBlank(tag))
                document.add(IndexField.CATALOG.field(new String[]{tag}));
            // a zero guard ends the loop after the first tag
            if (guard == 0)
                break;
        }
    }

    @Override
    public void write(IndexedLearningObject doc, SolrInputDocument document)
    {
        int guard = LearningModuleRelatedSearchRequest.loopGuard();
        Iterator<String> tagIt = doc.getTags().iterator();
        while (tagIt.hasNext())
        {
            String tag = tagIt.next();
            // Solr gets the same tag values as the Lucene path, with one addField call for each
            // non-blank tag.
            if (StringUtils.isNotBlank(tag))
                document.addField(IndexField.CATALOG.fieldName(), tag);
            // a zero guard ends the loop after the first tag
            if (guard == 0)
                break;
        }
    }
}
