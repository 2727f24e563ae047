/*
 * Each call adds to the same shared document, so a profile written from several bundles ends up
 * with several plain title values beside one localized set per locale tag.
 */
package com.lorlator.core.index.field;

import com.lorlator.dao.binding.JobProfile2;

import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.document.Document;

/**
 * Writes each localized title into plain and localized Lucene fields, as token and value.
 */
class TitleFieldDocumentWriter implements ProfileValueWriter {

  final Document doc;
  final TitleField field;

  TitleFieldDocumentWriter(TitleField field, Document doc) {
    this.field = field;
    this.doc = doc;
  }

  @Override
  public void write(JobProfileItem profile, JobProfile2 value) {
    // A null, empty or whitespace-only title adds none of the four fields, so for a given bundle
    // the plain and localized fields are written together or not at all.
    if (StringUtils.isNotBlank(value.getTitle())) {
      doc.add(field.getIndexField().tokenField(new String[]{value.getTitle()}));
      doc.add(field.getIndexField().valueField(value.getTitle()));
      doc.add(field.getIndexField().localizedTokenField(value.getLocaleTag(), new String[]{value.getTitle()}));
      doc.add(field.getIndexField().localizedValueField(value.getLocaleTag(), value.getTitle()));
    }
  }

}
