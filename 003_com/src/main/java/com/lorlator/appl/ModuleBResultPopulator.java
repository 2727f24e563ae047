/*
 * Ties the result populator to module IndexField fields and LearningObjectRecord results, so each
 * field writes itself from a Lucene or Solr document.
 */
package com.lorlator.appl;

import com.lorlator.core.index.module.field.IndexField;
import com.lorlator.core.index.module.field.LearningObjectRecord;

import org.apache.lucene.document.Document;
import org.apache.solr.common.SolrDocument;

public class ModuleBResultPopulator extends ResultPopulator<IndexField,LearningObjectRecord> {

  public ModuleBResultPopulator(Document document) {
    super(document);
  }

  public ModuleBResultPopulator(SolrDocument document) {
    super(document);
  }
}
