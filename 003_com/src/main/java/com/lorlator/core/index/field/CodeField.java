/*
 * Carries a job profile's code into Lucene and Solr documents. On search results it copies the
 * stored code value back unchanged.
 */
package com.lorlator.core.index.field;

import com.lorlator.appl.ObjectResultPopulator;
import com.lorlator.dao.binding.JobProfile2;

import org.apache.lucene.document.Document;
import org.apache.solr.common.SolrInputDocument;

public class CodeField extends JobProfileIndexField {

  @Override
  public void applyToResult(CIndexResult item, ObjectResultPopulator<CIndexField, JobProfile2, CIndexResult> populator, JobProfile2 profile) {
    item.setCode(populator.getFieldValue(getIndexField()));
  }

  @Override
  protected CIndexField getIndexField() {
    return CIndexField.CODE;
  }

  @Override
  public void addToDocument(JobProfileItem profile, Document doc) {
    // The code is added twice under one index field. The token form serves searching and the value
    // form serves reading the code back.
    doc.add(getIndexField().tokenField(new String[]{profile.getCode()}));
    doc.add(getIndexField().valueField(profile.getCode()));
  }

  @Override
  public void addToSolrDocument(JobProfileItem profile, SolrInputDocument doc) {
    // Solr needs one plain field, since its schema decides indexing and storage.
    doc.addField(getIndexField().getFieldName(), profile.getCode());
  }

}
