/*
 * Maps a job profile's active flag between the index and search results. Indexing turns the
 * boolean into text. Reading turns the stored text of the ACTIVE field back into a boolean on the
 * result.
 */
package com.lorlator.core.index.field;

import com.lorlator.appl.ObjectResultPopulator;
import com.lorlator.dao.binding.JobProfile2;
import com.lorlator.util.Values;

import org.apache.lucene.document.Document;
import org.apache.solr.common.SolrInputDocument;

public class ActiveField extends JobProfileIndexField {

  @Override
  public void applyToResult(CIndexResult item, ObjectResultPopulator<CIndexField, JobProfile2, CIndexResult> populator, JobProfile2 profile) {
    final String state = populator.getFieldValue(getIndexField());
    // textToBoolean is paired with the booleanToText calls below, so indexing and reading share
    // one text form.
    item.setActive(Values.textToBoolean(state));
  }

  @Override
  protected CIndexField getIndexField() {
    return CIndexField.ACTIVE;
  }

  @Override
  public void addToDocument(JobProfileItem profile, Document doc) {
    doc.add(getIndexField().tokenField(new String[]{Values.booleanToText(profile.isActive())}));
  }

  @Override
  public void addToSolrDocument(JobProfileItem profile, SolrInputDocument doc) {
    // Solr gets the same text form as the Lucene token field.
    doc.addField(getIndexField().getFieldName(), Values.booleanToText(profile.isActive()));
  }
}
