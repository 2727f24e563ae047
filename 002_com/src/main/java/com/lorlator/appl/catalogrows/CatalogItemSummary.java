package com.lorlator.appl.catalogrows;

import com.lorlator.appl.catalog.Catalog;
import com.lorlator.dao.binding.CatalogEntity;

/**
 * <p>
 * This class presents a catalog summary item which covers both the content
 * and the administrative record.
 * </p>
 *
 */
public class CatalogItemSummary {

  private Catalog item;
  private CatalogEntity info;

  /**
   * Constructor for the catalog item.
   * @param item is the content portion of the item.
   * @param info is the record for the item.
   */
  public CatalogItemSummary(Catalog item, CatalogEntity info) {
    // Both parts are stored as given; a getter throws NullPointerException if its part is null.
    this.item = item;
    this.info = info;
  }

  /**
   * @return the title of the object.
   */
  public String getTitle() {
    // Title, description, rank and count come from the content part.
    return item.getTitle();
  }

  /**
   * @return the code.
   */
  public String getCode() {
    // Code and label come from the administrative record, as its primary and secondary names.
    return info.getTitleText();
  }

  /**
   * @return the label.
   */
  public String getLabel() {
    return info.getDescription();
  }

  /**
   * @return the description.
   */
  public String getDescription() {
    return item.getDescription();
  }

  /**
   * @return the rank.
   */
  public int getRank() {
    return item.getRank();
  }

  /**
   * @return the count.
   */
  public int getCount() {
    return item.getCount();
  }

}
