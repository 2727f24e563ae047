/*
 * Ties the result populator to transcript index fields and TranscriptIndexEntry results, so each
 * field writes itself from a Lucene or Solr document.
 */
package com.lorlator.appl;

import com.lorlator.core.index.transcript.IndexField;
import com.lorlator.core.index.transcript.TranscriptIndexEntry;

import org.apache.lucene.document.Document;
import org.apache.solr.common.SolrDocument;

public class FormatResultPopulator extends ResultPopulator<IndexField,TranscriptIndexEntry> {

  public FormatResultPopulator(Document document) {
    super(document);
  }

  public FormatResultPopulator(SolrDocument document) {
    super(document);
  }
}
