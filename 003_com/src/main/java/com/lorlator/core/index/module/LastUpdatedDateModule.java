/*
 * Stores the last-modified time of a learning object as epoch milliseconds and rebuilds a
 * Timestamp from that value for results. The Lucene writer stores the number as a decimal string
 * and the Solr writer stores it as a long; both get it from getTimeMillis.
 */
package com.lorlator.core.index.module;

import com.lorlator.appl.ObjectResultPopulator;
import com.lorlator.dao.binding.LearningObject;

import java.sql.Timestamp;

import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.document.Document;
import org.apache.solr.common.SolrInputDocument;

public class LastUpdatedDateModule extends SearchFieldModule {

    @Override
    public void populateResult(final LearningObjectSearchResult searchResult,
                    final ObjectResultPopulator<IndexField, LearningObject, LearningObjectSearchResult> populator,
                    final LearningObject learningObject) {
        String timeMillis = populator.getValue(IndexField.LAST_UPDATED_DATE);

        // A blank value leaves the date unset; text that is not a number makes parseLong throw
        // NumberFormatException.
        if (StringUtils.isNotBlank(timeMillis)) {
            // For example, "1000" becomes a Timestamp one second after the epoch.
            searchResult.setLastUpdatedDate(new Timestamp(Long.parseLong(timeMillis)));
        }
    }

    @Override
    public void writeDocument(final IndexedLearningObject indexedObject, final Document document) {
        document.add(IndexField.LAST_UPDATED_DATE.createField(String.valueOf(getTimeMillis(indexedObject))));
    }

    @Override
    public void writeSolrDocument(final IndexedLearningObject indexedObject, final SolrInputDocument solrDocument) {
        solrDocument.addField(IndexField.LAST_UPDATED_DATE.getFieldName(), getTimeMillis(indexedObject));
    }

    /**
     * A missing modification time maps to 0, the epoch, so every document gets this field.
     */
    private long getTimeMillis(final IndexedLearningObject object) {
        return object.getLastModified() == null ? 0 : object.getLastModified().getTime();
    }
}
