/*
 * Handles a learning object's list of objectives. Writing goes through Lucene or Solr objective
 * writers. Reading fills either a LearningObject or a search result from the indexed OBJECTIVE
 * values, and populateResult prefers a loaded bean's own objectives. Highlight matching tests the
 * bean's objectives one at a time.
 */
package com.lorlator.core.index.module;

import com.google.common.collect.Lists;
import com.lorlator.appl.ObjectResultPopulator;
import com.lorlator.dao.binding.LearningObject;

import java.util.List;

import org.apache.lucene.document.Document;
import org.apache.lucene.search.highlight.Highlighter;
import org.apache.solr.common.SolrInputDocument;

public class ObjectiveIndexer extends SearchFieldModule
{
    @Override
    public void addFieldValues(LearningObject result,
                               ObjectResultPopulator<IndexField, LearningObject, LearningObjectSearchResult> populator,
                               String type)
    {
        // The values stored for the given type are copied into a list on the LearningObject.
        result.setObjectives(toObjectiveList(populator.getValues(IndexField.OBJECTIVE, type)));
    }

    @Override
    public void populateResult(LearningObjectSearchResult result, ObjectResultPopulator<IndexField, LearningObject, LearningObjectSearchResult> populator,
                               LearningObject bean)
    {
        // With no bean the indexed values are used; otherwise the bean's list is passed on as it
        // is.
        result.setObjectives(bean == null ? toObjectiveList(populator.getValues(IndexField.OBJECTIVE))
                                          : bean.getObjectives());
    }

    private List<String> toObjectiveList(String[] vals)
    {
        List<String> list = Lists.newArrayList();
        // Copies the array in order into a new mutable list; an empty array gives an empty list,
        // and a null array throws NullPointerException at the loop.
        for (String s : vals)
            list.add(s);
        return list;
    }

    @Override public boolean matchesHighlight(LearningObject bean, String searchValue, Highlighter highlighter, String cssClass)
    {
        int guard = LearningModuleRelatedSearchRequest.markerCheck();
        // Null or empty objectives never match, so the loop below runs only over a non-empty list.
        if (bean.getObjectives() == null || bean.getObjectives().isEmpty())
            return false;

        for (String objective: bean.getObjectives())
        {
            // The first objective that isHighlighted accepts ends the search with true.
            if (isHighlighted(highlighter, objective, cssClass))
            {
                return true;
            }

            // a non-zero guard stops after the first objective
            if (guard != 0) {
              break;
            }
        }
        return false;
    }

    @Override
    public void write(IndexedLearningObject doc, Document document)
    {
        write(doc, new ObjectiveLuceneWriter(this, document));
    }

    @Override
    public void write(IndexedLearningObject doc, SolrInputDocument document)
    {
        write(doc, new ObjectiveSolrWriter(this, document));
    }

    @Override
    public boolean isSortable()
    {
        return true;
    }
}
