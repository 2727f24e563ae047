/*
 * Indexes a job profile's key as its ID field and copies the stored ID back onto search results.
 */
package com.lorlator.core.index.field;

import com.lorlator.appl.ObjectResultPopulator;
import com.lorlator.dao.binding.JobProfile2;

import org.apache.lucene.document.Document;
import org.apache.solr.common.SolrInputDocument;

public class IdField extends JobProfileIndexField {

  @Override
  public void applyToResult(CIndexResult item, ObjectResultPopulator<CIndexField, JobProfile2, CIndexResult> populator, JobProfile2 profile) {
    // The result ID comes from the stored index value, never from a loaded profile.
    item.setId(populator.getFieldValue(getIndexField()));
  }

  @Override
  protected CIndexField getIndexField() {
    return CIndexField.ID;
  }

  @Override
  public void addToDocument(JobProfileItem profile, Document doc) {
    // The key is added only as a token field, so it can be matched but is not added as a separate
    // value field.
    doc.add(getIndexField().tokenField(new String[]{profile.getKey()}));
  }

  @Override
  public void addToSolrDocument(JobProfileItem profile, SolrInputDocument doc) {
    // Solr gets the key under the ID field's name.
    doc.addField(getIndexField().getFieldName(), profile.getKey());
  }

}
