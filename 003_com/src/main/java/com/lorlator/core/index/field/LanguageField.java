/*
 * Indexes language data of a job profile through LanguageDocumentWriter or LanguageSolrWriter,
 * passed to the inherited writeBundles. It adds nothing to search results.
 */
package com.lorlator.core.index.field;

import com.lorlator.appl.ObjectResultPopulator;
import com.lorlator.dao.binding.JobProfile2;

import org.apache.lucene.document.Document;
import org.apache.solr.common.SolrInputDocument;

public class LanguageField extends JobProfileIndexField {

  /**
   * The language is used only for indexing and filtering, so results are left untouched.
   */
  @Override
  public void applyToResult(CIndexResult item, ObjectResultPopulator<CIndexField, JobProfile2, CIndexResult> populator, JobProfile2 profile) {
    // noop
  }

  @Override
  protected CIndexField getIndexField() {
    return CIndexField.LANGUAGE;
  }

  @Override
  public void addToDocument(JobProfileItem profile, Document doc) {
    // The writer is bound to this document, and writeBundles decides which values reach it.
    writeBundles(profile, new LanguageDocumentWriter(this, doc));
  }

  @Override
  public void addToSolrDocument(JobProfileItem profile, SolrInputDocument doc) {
    writeBundles(profile, new LanguageSolrWriter(this, doc));
  }
  
}
