/*
 * A Guava Function that maps each Article to the ArticleData returned by its getArticleData.
 */
package com.lorlator.appl.article;

import com.google.common.base.Function;

final class ArticleToDataFunction implements Function<Article, ArticleData> {
  
  @Override
  public ArticleData apply(Article article) {
    return article.getArticleData();
  }

}
