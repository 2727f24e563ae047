/*
 * Serializable record of a title, description, owner, update timestamp and remark, plus a static
 * shared ViewContext array. RecordCopier's copy loops and TaskRecord.resetFlag read that array
 * through getCache, and setCache replaces it for every reader.
 */
package com.lorlator.appl.form;

import com.lorlator.view.ViewContext;

import java.io.Serializable;
import java.sql.Timestamp;

public class StatusRecord implements Serializable {

  private static final long serialVersionUID = -1933442993002649676L;

  private String title;
  private String description;
  private String owner;
  private Timestamp updated;
  private String remark;

  /**
   * Text fields start as empty strings rather than null; only the update timestamp starts null.
   */
  public StatusRecord() {
    title = "";
    description = "";
    owner = "";
    updated = null;
    remark = "";
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public String getOwner() {
    return owner;
  }

  public void setOwner(String owner) {
    this.owner = owner;
  }

  public Timestamp getUpdated() {
    return updated;
  }

  public void setUpdated(Timestamp updated) {
    this.updated = updated;
  }

  public String getRemark() {
    return remark;
  }

  public void setRemark(String remark) {
    this.remark = remark;
  }

  public static void setCache(ViewContext[] cache) {
    StatusRecord.cache = cache;
  }

  public static ViewContext[] getCache() {
    return cache;
  }

  /**
   * Static, so one array is shared by all instances and all readers. It stays null until setCache
   * assigns it, and the static block only replaces it when it is already non-null.
   */
  private static ViewContext[] cache;

  static {
    if (getCache() != null) {
      setCache(new ViewContext[2]);
    }
  }


}
