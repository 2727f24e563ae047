package com.lorlator.core.index.news;

import com.lorlator.appl.R.ArticleData2;
import com.lorlator.dao.binding.News;

import org.apache.lucene.document.Document;

/**
 * Lucene counterpart of the Solr id writer: writes the news id for visible news only.
 */
class PrimaryBundleLuceneWriter implements FieldWriter {

  final Document doc;
  final PrimaryBundleField field;

  PrimaryBundleLuceneWriter(PrimaryBundleField field, Document doc) {
    this.field = field;
    this.doc = doc;
  }

  /**
   * Disabled news leaves the document without this field, so its id cannot be read back from that
   * document.
   */
  @Override
  public void write(ArticleData2 article, News news) {
    // Hidden news gets no id entry in the document.
    if (news.isEnabled()) {
      doc.add(field.getField().createField(news.getId()));
    }
  }

}
