/*
 * Writes a news entry's title into a Solr document under the plain Solr name and a locale-tagged
 * name.
 */
package com.lorlator.core.index.news;

import com.lorlator.appl.R.ArticleData2;
import com.lorlator.dao.binding.News;

import org.apache.commons.lang3.StringUtils;
import org.apache.solr.common.SolrInputDocument;

class TitleSolrWriter implements FieldWriter {
  
  final SolrInputDocument doc;
  final TitleField field;

  TitleSolrWriter(TitleField field, SolrInputDocument doc) {
    this.field = field;
    this.doc = doc;
  }

  @Override
  public void write(ArticleData2 article, News news) {
    final String title = news.getTitle();
    // Blank titles are skipped entirely.
    if (!StringUtils.isBlank(title)) {
      doc.addField(field.getField().getSolrName(), title);
      // The localized name is derived from the entry's locale tag, so each locale gets its own
      // field.
      doc.addField(field.getField().localizedSolrName(news.getLocaleTag()), title);
    }
  }

}
