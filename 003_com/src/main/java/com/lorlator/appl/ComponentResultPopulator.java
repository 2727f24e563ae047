/*
 * Binds the generic object populator to component index fields, job profile bundles and component
 * results, reading from either a Lucene or a Solr document.
 */
package com.lorlator.appl;

import com.lorlator.core.index.field.CIndexField;
import com.lorlator.core.index.field.CIndexResult;
import com.lorlator.dao.binding.JobProfile2;

import org.apache.lucene.document.Document;
import org.apache.solr.common.SolrDocument;

public class ComponentResultPopulator extends ObjectResultPopulator<CIndexField,JobProfile2,CIndexResult> {

  public ComponentResultPopulator(Document document) {
    super(document);
  }

  public ComponentResultPopulator(SolrDocument document) {
    super(document);
  }

}
