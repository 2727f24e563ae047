/*
 * Loads an article by calling Article.loadNoCache with the given connection and id, passing null
 * as the first argument.
 */
package com.lorlator.appl.article;

import com.lorlator.appl.R.Article;

import java.sql.Connection;

final class UncachedArticleLoader implements ArticleLoader {
  
  @Override
  public final Article load(Connection conn, String articleId) {
    return Article.loadNoCache(null, conn, articleId);
  }
  
}
