package com.lorlator.core.index.news;

import com.lorlator.appl.article.ArticleData;
import com.lorlator.dao.binding.News;

import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.document.Document;

/**
 * Writes a news teaser into plain and localized Lucene fields, each as token and value.
 */
class TeaserDocumentWriter implements FieldWriter {
  
  final Document doc;
  final TeaserField field;

  TeaserDocumentWriter(TeaserField field, Document doc) {
    this.field = field;
    this.doc = doc;
  }

  @Override
  public void write(ArticleData article, News news) {
    final String teaser = news.getTeaser();
    // Null or blank teasers add no field.
    if (!StringUtils.isBlank(teaser)) {
      doc.add(field.getField().tokenField(new String[]{teaser}));
      doc.add(field.getField().valueField(teaser));
      doc.add(field.getField().localizedTokenField(news.getLocale(), new String[]{teaser}));
      doc.add(field.getField().localizedValueField(news.getLocale(), teaser));
    }
  }

}
