package com.lorlator.appl;

import com.lorlator.core.index.module.IndexField;
import com.lorlator.core.index.module.LearningObjectSearchResult;
import com.lorlator.dao.binding.LearningObject;

import org.apache.lucene.document.Document;
import org.apache.solr.common.SolrDocument;

public class LearningObjectResultPopulator extends ObjectResultPopulator<IndexField, LearningObject, LearningObjectSearchResult> {

  public LearningObjectResultPopulator(Document document) {
    super(document);
  }

  public LearningObjectResultPopulator(SolrDocument document) {
    super(document);
  }
}
