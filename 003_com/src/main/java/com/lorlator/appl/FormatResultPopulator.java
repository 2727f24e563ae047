package com.lorlator.appl;

import com.lorlator.core.index.transcript.IndexField2;
import com.lorlator.core.index.transcript.TranscriptIndexEntry;

import org.apache.lucene.document.Document;
import org.apache.solr.common.SolrDocument;

public class FormatResultPopulator extends ResultPopulator<IndexField2,TranscriptIndexEntry> {

  public FormatResultPopulator(Document document) {
    super(document);
  }

  public FormatResultPopulator(SolrDocument document) {
    super(document);
  }
}
