/*
 * Writes a news entry's teaser into a Solr document under the plain Solr name and a locale-tagged
 * name.
 */
package com.lorlator.core.index.news;

import com.lorlator.appl.R.ArticleData2;
import com.lorlator.dao.binding.News;

import org.apache.commons.lang3.StringUtils;
import org.apache.solr.common.SolrInputDocument;

class TeaserSolrWriter implements FieldWriter {
  
  final SolrInputDocument doc;
  final TeaserField field;

  TeaserSolrWriter(TeaserField field, SolrInputDocument doc) {
    this.field = field;
    this.doc = doc;
  }

  @Override
  public void write(ArticleData2 article, News news) {
    final String teaser = news.getTeaser();
    // Blank teasers are skipped, so no empty values reach Solr.
    if (!StringUtils.isBlank(teaser)) {
      doc.addField(field.getField().getSolrName(), teaser);
      // The same text goes under the per-locale name built from the entry's locale tag.
      doc.addField(field.getField().localizedSolrName(news.getLocaleTag()), teaser);
    }
  }

}
