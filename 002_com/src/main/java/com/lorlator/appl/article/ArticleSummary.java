/*
 * Holds an article's id, scope, title and its entered and expiry timestamps. It has only getters,
 * and its fields are package-private.
 */
package com.lorlator.appl.article;

import java.sql.Timestamp;

public class ArticleSummary {

	String id;
	ArticleScope type;
    String title;
    Timestamp dateEntered;
    Timestamp expireDate;
    


  /**
   * The component argument is stored as the type field, and articleTitle is stored as title.
   */
  public ArticleSummary(String id, ArticleScope component, String articleTitle,
    Timestamp dateEntered, Timestamp expireDate) {
    super();
    this.id = id;
    this.type = component;
    this.title = articleTitle;
    this.dateEntered = dateEntered;
    this.expireDate = expireDate;
  }
  
  public Timestamp getExpireDate() {
	    return expireDate;
	  }
  
  public String getId() {
    return id;
  }
  


  public ArticleScope getType() {
    return type;
  }
  
  public String getTitle() {
    return title;
  }

  
  
  public Timestamp getDateEntered() {
    return dateEntered;
  }

   




}
