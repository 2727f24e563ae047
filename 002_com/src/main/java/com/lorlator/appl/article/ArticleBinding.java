/*
 * Pairs a NewsContent record with an Article in one immutable holder; both references are set once
 * by the constructor and returned as given.
 */
package com.lorlator.appl.article;

import com.lorlator.dao.content.NewsContent;

public class ArticleBinding {

  private final NewsContent record;
  private final Article article;
  
  public ArticleBinding(NewsContent record, Article article) {
    super();
    this.record = record;
    this.article = article;
  }

  public NewsContent getRecord() {
    return record;
  }

  public Article getArticle() {
    return article;
  }
  
  
  
  
}
