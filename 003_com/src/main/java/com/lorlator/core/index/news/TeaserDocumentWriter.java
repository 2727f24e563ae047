/*
 * Writes a news entry's teaser into a Lucene document under plain and locale-tagged fields.
 */
package com.lorlator.core.index.news;

import com.lorlator.appl.R.ArticleData2;
import com.lorlator.dao.binding.News;

import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.document.Document;

class TeaserDocumentWriter implements FieldWriter {
  
  final Document doc;
  final TeaserField field;

  TeaserDocumentWriter(TeaserField field, Document doc) {
    this.field = field;
    this.doc = doc;
  }

  @Override
  public void write(ArticleData2 article, News news) {
    final String teaser = news.getTeaser();
    // Null, empty or whitespace-only teasers add nothing.
    if (!StringUtils.isBlank(teaser)) {
      // The token field serves searching and the value field serves reading the teaser back.
      doc.add(field.getField().tokenField(new String[]{teaser}));
      doc.add(field.getField().valueField(teaser));
      // The locale-tagged pair repeats both forms under the entry's locale tag.
      doc.add(field.getField().localizedTokenField(news.getLocaleTag(), new String[]{teaser}));
      doc.add(field.getField().localizedValueField(news.getLocaleTag(), teaser));
    }
  }

}
