package com.lorlator.core.index.field;

import com.lorlator.appl.ObjectResultPopulator;
import com.lorlator.dao.binding.LocalizedJobProfile;

import org.apache.lucene.document.Document;
import org.apache.solr.common.SolrInputDocument;

/**
 * Language is indexed for searching only; no language is copied onto the result.
 */
public class LanguageField extends JobProfileIndexField {

  @Override
  public void applyToResult(JobProfileResult item, ObjectResultPopulator<JobProfileFieldType, LocalizedJobProfile, JobProfileResult> populator, LocalizedJobProfile profile) {
    // noop
  }

  @Override
  protected JobProfileFieldType getIndexField() {
    return JobProfileFieldType.LANGUAGE;
  }

  @Override
  public void addToDocument(JobProfileItem profile, Document doc) {
    // Each localized value of the profile is written through the language writer.
    forEachValue(profile, new LanguageDocumentWriter(this, doc));
  }

  @Override
  public void addToSolrDocument(JobProfileItem profile, SolrInputDocument doc) {
    forEachValue(profile, new LanguageSolrWriter(this, doc));
  }
  
}
