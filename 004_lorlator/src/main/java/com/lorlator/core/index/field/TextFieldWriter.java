/*
 * Turns a job-profile content body into four Lucene fields (search, suggest, keyed stored field
 * and keyed text field) after sanitizing it through the owning description field.
 */
package com.lorlator.core.index.field;

import com.lorlator.dao.content.JobProfileContent;

import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.document.Document;

class TextFieldWriter implements FieldVisitor {
    final Document document;
    final DescriptionField indexer;

    TextFieldWriter(DescriptionField field, Document output) {
        indexer = field;
        document = output;
    }

    @Override
    public void addField(JobProfileRecord source, JobProfileContent value) {
        if (StringUtils.isNotBlank(value.getBody())) {
            // The body is sanitized once and the same string feeds all four fields, so they stay
            // consistent; blank bodies skip the whole block.
            String sanitizedValue = DescriptionField.sanitizeText(indexer, value.getBody());

            document.add(indexer.getFactory().createSearchField(new String[]{sanitizedValue}));
            document.add(indexer.getFactory().createSuggestField(sanitizedValue));
            document.add(indexer.getFactory().createField(value.getIndexKey(), new String[]{sanitizedValue}));
            document.add(indexer.getFactory().createTextField(value.getIndexKey(), sanitizedValue));
        }
    }
}
