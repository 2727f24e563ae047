package com.lorlator.appl.article;

import com.lorlator.dao.binders.ForumItem;

public class ArticleBinding {

  private final ForumItem record;
  private final Article article;
  
  public ArticleBinding(ForumItem record, Article article) {
    super();
    this.record = record;
    this.article = article;
  }

  public ForumItem getRecord() {
    return record;
  }

  public Article getArticle() {
    return article;
  }
  
  
  
  
}
