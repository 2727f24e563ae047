package com.lorlator.core.index.field;

import com.lorlator.appl.ObjectResultPopulator;
import com.lorlator.dao.binding.LocalizedJobProfile;

import org.apache.lucene.document.Document;
import org.apache.solr.common.SolrInputDocument;

/**
 * Primary bundle is indexed for searching only and is never copied into results.
 */
public class PrimaryBundleField extends JobProfileIndexField {
  
  @Override
  public void applyToResult(JobProfileResult item, ObjectResultPopulator<JobProfileFieldType, LocalizedJobProfile, JobProfileResult> populator, LocalizedJobProfile profile) {
    // noop
  }

  @Override
  protected JobProfileFieldType getIndexField() {
    return JobProfileFieldType.PRIMARY_BUNDLE;
  }

  @Override
  public void addToDocument(JobProfileItem profile, Document doc) {
    // Each localized value is handed to the primary bundle writer.
    forEachValue(profile, new PrimaryBundleDocumentWriter(this, doc));
  }

  @Override
  public void addToSolrDocument(JobProfileItem profile, SolrInputDocument doc) {
    forEachValue(profile, new PrimaryBundleSolrWriter(this, doc));
  }

}
