/*
 * Writes a job-profile content body into a Solr input document under both the shared text field
 * and the key-specific Solr field, after sanitizing it through the owning description field.
 */
package com.lorlator.core.index.field;

import com.lorlator.dao.content.JobProfileContent;

import org.apache.commons.lang3.StringUtils;
import org.apache.solr.common.SolrInputDocument;

class SolrTextFieldWriter implements FieldVisitor {
    final SolrInputDocument document;
    final DescriptionField indexer;

    SolrTextFieldWriter(DescriptionField field, SolrInputDocument output) {
        indexer = field;
        document = output;
    }

    @Override
    public void addField(JobProfileRecord source, JobProfileContent value) {
        // Null, empty or whitespace-only bodies add nothing, so neither field is written for them.
        if (StringUtils.isNotBlank(value.getBody())) {
            String sanitizedValue = DescriptionField.sanitizeText(indexer, value.getBody());

            document.addField(indexer.getFactory().getTextFieldName(), sanitizedValue);
            document.addField(indexer.getFactory().getSolrName(value.getIndexKey()), sanitizedValue);
        }
    }
}
