/*
 * Binds the object populator to BIndexField fields, Competency bundles and CompetencyItem results,
 * reading from either a Lucene or a Solr document.
 */
package com.lorlator.appl;

import com.lorlator.core.index.fields.BIndexField;
import com.lorlator.core.index.fields.CompetencyItem;
import com.lorlator.dao.binding.Competency;

import org.apache.lucene.document.Document;
import org.apache.solr.common.SolrDocument;

public class RecordResultPopulator extends ObjectResultPopulator<BIndexField,Competency,CompetencyItem> {

  public RecordResultPopulator(Document document) {
    super(document);
  }

  public RecordResultPopulator(SolrDocument document) {
    super(document);
  }

}
