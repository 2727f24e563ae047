/*
 * Indexes primary bundle data of a job profile through PrimaryBundleDocumentWriter or
 * PrimaryBundleSolrWriter, handed to the inherited writeBundles. Search results are not changed.
 */
package com.lorlator.core.index.field;

import com.lorlator.appl.ObjectResultPopulator;
import com.lorlator.dao.binding.JobProfile2;

import org.apache.lucene.document.Document;
import org.apache.solr.common.SolrInputDocument;

public class PrimaryBundleField extends JobProfileIndexField {
  
  /**
   * The primary bundle is not copied onto results, only written to the index.
   */
  @Override
  public void applyToResult(CIndexResult item, ObjectResultPopulator<CIndexField, JobProfile2, CIndexResult> populator, JobProfile2 profile) {
    // noop
  }

  @Override
  protected CIndexField getIndexField() {
    return CIndexField.PRIMARY_BUNDLE;
  }

  @Override
  public void addToDocument(JobProfileItem profile, Document doc) {
    // Each call makes a fresh writer, since a writer holds one target document.
    writeBundles(profile, new PrimaryBundleDocumentWriter(this, doc));
  }

  @Override
  public void addToSolrDocument(JobProfileItem profile, SolrInputDocument doc) {
    writeBundles(profile, new PrimaryBundleSolrWriter(this, doc));
  }

}
