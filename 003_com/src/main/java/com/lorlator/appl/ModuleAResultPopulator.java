/*
 * Ties the result populator to reference FieldName fields and SearchHit results, so each field
 * writes itself from a Lucene or Solr document.
 */
package com.lorlator.appl;

import com.lorlator.core.index.module.reference.FieldName;
import com.lorlator.core.index.module.reference.SearchHit;

import org.apache.lucene.document.Document;
import org.apache.solr.common.SolrDocument;

public class ModuleAResultPopulator extends ResultPopulator<FieldName,SearchHit> {

  public ModuleAResultPopulator(Document document) {
    super(document);
  }

  public ModuleAResultPopulator(SolrDocument document) {
    super(document);
  }
}
