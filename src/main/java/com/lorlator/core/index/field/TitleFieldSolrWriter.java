package com.lorlator.core.index.field;

import com.lorlator.dao.binding.JobProfile2;

import org.apache.commons.lang3.StringUtils;
import org.apache.solr.common.SolrInputDocument;

/**
 * Solr counterpart of the title document writer: the title under the plain and the localized name.
 */
class TitleFieldSolrWriter implements ProfileValueWriter {

  final SolrInputDocument doc;
  final TitleField field;

  TitleFieldSolrWriter(TitleField field, SolrInputDocument doc) {
    this.field = field;
    this.doc = doc;
  }

  @Override
  public void write(JobProfileItem profile, JobProfile2 value) {
    // Blank titles add nothing under either name.
    if (StringUtils.isNotBlank(value.getTitle())) {
      // Each bundle appends to both names, so a profile with several bundles gets multi-valued
      // title fields.
      doc.addField(field.getIndexField().getFieldName(), value.getTitle());
      doc.addField(field.getIndexField().localizedSolrName(value.getLocaleTag()), value.getTitle());
    }
  }

}
