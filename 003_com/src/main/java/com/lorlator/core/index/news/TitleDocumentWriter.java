/*
 * Writes a news entry's title into a Lucene document under plain and locale-tagged fields.
 */
package com.lorlator.core.index.news;

import com.lorlator.appl.R.ArticleData2;
import com.lorlator.dao.binding.News;

import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.document.Document;

class TitleDocumentWriter implements FieldWriter {
  
  final Document doc;
  final TitleField field;

  TitleDocumentWriter(TitleField field, Document doc) {
    this.field = field;
    this.doc = doc;
  }

  @Override
  public void write(ArticleData2 article, News news) {
    final String title = news.getTitle();
    // Null, empty or whitespace-only titles add no fields.
    if (!StringUtils.isBlank(title)) {
      // Token and value forms are both added, for matching and for reading back.
      doc.add(field.getField().tokenField(new String[]{title}));
      doc.add(field.getField().valueField(title));
      // The locale-tagged pair uses the entry's own locale tag.
      doc.add(field.getField().localizedTokenField(news.getLocaleTag(), new String[]{title}));
      doc.add(field.getField().localizedValueField(news.getLocaleTag(), title));
    }
  }

}
