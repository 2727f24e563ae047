/*
 * Stores an article's id, dates, category and poll flag together with its ForumItem list as an
 * ItemGroup. The main constructor copies these values from an ArticleData.
 */
package com.lorlator.appl.article;

import com.lorlator.appl.language.ItemGroup;
import com.lorlator.dao.binders.ForumItem;

import java.sql.Timestamp;
import java.util.List;

public class ArticleRecord extends ItemGroup<ForumItem> {

  private String id;
  private Timestamp dateEntered;
  private Timestamp expireDate;
  private int category;
  private boolean poll;
  
  /**
   * The id comes from getArticleId, and the items are handed to the inherited setItems.
   */
  public ArticleRecord(final ArticleData articleData, final List<ForumItem> items) {
    super();
    this.category = articleData.getCategory();
    this.dateEntered = articleData.getDateEntered();
    this.expireDate = articleData.getExpireDate();
    this.id = articleData.getArticleId();
    this.poll = articleData.isPoll();
    setItems(items);
  }
  
  /**
   * Leaves every field at its default (null, 0 or false) until the setters fill it.
   */
  public ArticleRecord() {
  }
  
  @Override
  public String getId() {
    return this.id;
  }

  /**
   * Calling getName always throws, so callers of ItemGroup must not ask this type for a name.
   */
  @Override
  public String getName() {
    throw new UnsupportedOperationException();
  }

  public void setId(String id) {
    this.id = id;
  }

  public Timestamp getDateEntered() {
    return dateEntered;
  }

  public void setDateEntered(Timestamp dateEntered) {
    this.dateEntered = dateEntered;
  }

  public Timestamp getExpireDate() {
    return expireDate;
  }

  public void setExpireDate(Timestamp expireDate) {
    this.expireDate = expireDate;
  }

  public int getCategory() {
    return category;
  }

  public void setCategory(int category) {
    this.category = category;
  }

  public boolean isPoll() {
    return poll;
  }

  public void setPoll(boolean poll) {
    this.poll = poll;
  }
  
}
