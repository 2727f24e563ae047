package com.lorlator.core.index.field;

import com.lorlator.dao.binding.JobProfile2;

import org.apache.solr.common.SolrInputDocument;

/**
 * Writes the language of each localized value to a Solr document.
 */
class LanguageSolrWriter implements ProfileValueWriter {

  final SolrInputDocument doc;
  final LanguageField field;

  LanguageSolrWriter(LanguageField field, SolrInputDocument doc) {
    this.field = field;
    this.doc = doc;
  }

  @Override
  public void write(JobProfileItem profile, JobProfile2 value) {
    // addField appends, so a profile with several bundles gets a multi-valued language field.
    doc.addField(field.getIndexField().getFieldName(), value.getLocaleTag());
  }

}
