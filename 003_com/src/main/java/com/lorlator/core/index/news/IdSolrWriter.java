/*
 * Adds an enabled news entry's id to a Solr document under the Solr name of the wrapped field.
 */
package com.lorlator.core.index.news;

import com.lorlator.appl.R.ArticleData2;
import com.lorlator.dao.binding.News;

import org.apache.solr.common.SolrInputDocument;

class IdSolrWriter implements FieldWriter {
  
  final SolrInputDocument doc;
  final PrimaryBundleField field;
  
  IdSolrWriter(PrimaryBundleField field, SolrInputDocument doc) {
    this.field = field;
    this.doc = doc;
  }

  @Override
  public void write(ArticleData2 article, News news) {
    // Disabled news entries contribute nothing, so their id never reaches the document.
    if (news.isEnabled()) {
      doc.addField(field.getField().getSolrName(), news.getId());
    }
  }

}
