package com.lorlator.core.index.field;

import com.lorlator.dao.binding.JobProfile2;

import org.apache.lucene.document.Document;

/**
 * Writes the language of each localized value as one stored term.
 */
class LanguageDocumentWriter implements ProfileValueWriter {

  final Document doc;
  final LanguageField field;

  LanguageDocumentWriter(LanguageField field, Document doc) {
    this.field = field;
    this.doc = doc;
  }

  @Override
  public void write(JobProfileItem profile, JobProfile2 value) {
    // A value is added for every bundle, so a profile with several bundles holds one language term
    // for each.
    doc.add(field.getIndexField().toLuceneField(new String[]{value.getLocaleTag()}));
  }

}
