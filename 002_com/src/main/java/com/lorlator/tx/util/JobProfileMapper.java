/*
 * Converter that builds a KeyValue from an ArticleRow, reading the row's id and name fields
 * directly rather than through accessors.
 */
package com.lorlator.tx.util;

import com.lorlator.config.Converter;
import com.lorlator.util.KeyValue;
import com.lorlator.s.compare.ArticleRow;

class JobProfileMapper implements Converter<ArticleRow> {
  final JobProfileGroupSelector selector;

  JobProfileMapper(JobProfileGroupSelector selector) {
    this.selector = selector;
  }

  @Override
  public KeyValue convert(ArticleRow articleRow) {
    return new KeyValue(articleRow.id, articleRow.name);
  }
}
