/*
 * Writes a job profile value's bundle id into a Solr document under a field name derived from that
 * value's locale tag.
 */
package com.lorlator.core.index.field;

import com.lorlator.dao.binding.JobProfile2;

import org.apache.solr.common.SolrInputDocument;

class SolrValueWriter implements ProfileValueWriter {

  final SolrInputDocument doc;
  final BundleIdIndexField field;
  
  SolrValueWriter(BundleIdIndexField field, SolrInputDocument doc) {
    this.field = field;
    this.doc = doc;
  }

  @Override
  public void write(JobProfileItem profile, JobProfile2 value) {
    // Only the localized name is filled, and there is no blank check on the bundle id.
    doc.addField(field.getIndexField().localizedSolrName(value.getLocaleTag()), value.getBundleId());
  }

}
