/*
 * Loads an Article for an id over a given JDBC connection. The import resolves Article to
 * com.lorlator.appl.R.Article.
 */
package com.lorlator.appl.article;

import com.lorlator.appl.R.Article;

import java.sql.Connection;

public interface ArticleLoader {

  public abstract Article load(Connection conn, String articleId);
  
}
