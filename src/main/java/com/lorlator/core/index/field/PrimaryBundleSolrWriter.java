/*
 * Adds the locale tag of a profile's first language bundle to the Solr document under the field's
 * name.
 */
package com.lorlator.core.index.field;

import com.lorlator.dao.binding.JobProfile2;

import org.apache.solr.common.SolrInputDocument;

/**
 * Solr counterpart of the primary bundle document writer.
 */
class PrimaryBundleSolrWriter implements ProfileValueWriter {

  final SolrInputDocument doc;
  final PrimaryBundleField field;

  PrimaryBundleSolrWriter(PrimaryBundleField field, SolrInputDocument doc) {
    this.field = field;
    this.doc = doc;
  }

  @Override
  public void write(JobProfileItem profile, JobProfile2 value) {
    // A bundle not in the list gives -1 and writes nothing.
    if (profile.getLanguageBundles().indexOf(value) == 0) {
      doc.addField(field.getIndexField().getFieldName(), value.getLocaleTag());
    }
  }

}
