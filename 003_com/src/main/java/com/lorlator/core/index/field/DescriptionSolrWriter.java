/*
 * Writes a job profile value's sanitized description into a Solr document under a plain field name
 * and a locale-tagged field name.
 */
package com.lorlator.core.index.field;

import com.lorlator.dao.binding.JobProfile2;

import org.apache.commons.lang3.StringUtils;
import org.apache.solr.common.SolrInputDocument;

class DescriptionSolrWriter implements ProfileValueWriter {

  final SolrInputDocument doc;
  final DescriptionField field;

  DescriptionSolrWriter(DescriptionField field, SolrInputDocument doc) {
    this.field = field;
    this.doc = doc;
  }

  @Override
  public void write(JobProfileItem profile, JobProfile2 value) {
    // Blank descriptions add neither field.
    if (StringUtils.isNotBlank(value.getDescription())) {
      String sanitizedValue = DescriptionField.sanitizeValue(field, value.getDescription());
      doc.addField(field.getIndexField().getFieldName(), sanitizedValue);
      // localizedSolrName turns the value's locale tag into a per-locale field name, so one locale
      // can be searched alone.
      doc.addField(field.getIndexField().localizedSolrName(value.getLocaleTag()), sanitizedValue);
    }
  }

}
