/*
 * Carries a learning object's description between the index and results. Writing goes through a
 * Lucene or Solr description writer. Reading prefers the loaded object's description and falls
 * back to the index value, and highlight matching tests the bean's description.
 */
package com.lorlator.core.index.module;

import com.lorlator.appl.ObjectResultPopulator;
import com.lorlator.dao.binding.LearningObject;

import org.apache.lucene.document.Document;
import org.apache.lucene.search.highlight.Highlighter;
import org.apache.solr.common.SolrInputDocument;

public class DescriptionIndexer extends SearchFieldModule
{
    @Override
    public void addFieldValues(LearningObject result,
                               ObjectResultPopulator<IndexField, LearningObject, LearningObjectSearchResult> populator,
                               String type)
    {
        // Fills a LearningObject rather than a result, using the index value stored for the given
        // type.
        result.setDescription(populator.getValue(IndexField.DESCRIPTION, type));
    }

    @Override
    public void populateResult(LearningObjectSearchResult result,
                               ObjectResultPopulator<IndexField, LearningObject, LearningObjectSearchResult> populator,  LearningObject object)
    {
        // A null object means no bundle was loaded, so the indexed description is used instead.
        result.setDescription(object == null ? populator.getValue(IndexField.DESCRIPTION) : object.getDescription());
    }

    @Override public boolean matchesHighlight(LearningObject bean, String searchValue, Highlighter highlighter, String cssClass)
    {
        return isHighlighted(highlighter, bean.getDescription(), cssClass);
    }

    @Override
    public void write(IndexedLearningObject doc, Document document)
    {
        // The writer wraps this module and the target document, and the inherited write(doc,
        // writer) overload does the field work.
        write(doc, new DescriptionLuceneWriter(this, document));
    }

    @Override
    public void write(IndexedLearningObject doc, SolrInputDocument document)
    {
        write(doc, new DescriptionSolrWriter(this, document));
    }

    @Override
    public boolean isSortable()
    {
        return true;
    }
}
