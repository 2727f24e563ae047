/*
 * Holds a registration's key, title, version and two free-text fields. The setters turn a null
 * description or comment into an empty string, so those getters never return null. Equality
 * compares all five fields, while the hash covers only key and title, so equal registrations still
 * hash alike.
 */
package com.lorlator.registry;

import java.util.Objects;

import javax.annotation.Nonnull;

public class Registration {
  /**
   * May be null: equals compares it through Objects.equals and hashCode counts a null key as 0.
   */
  private NamedRevision key;
   
  private String title;
  private int version;
   
  /** Never null; a null value is stored as an empty string. */
  private String description = "";
  /** Never null; a null value is stored as an empty string. */
  private String comment = "";

  public NamedRevision getKey() {
    return key;
  }

  public void setKey(NamedRevision argKey) {
    key = argKey;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String argTitle) {
    title = argTitle;
  }

  public int getVersion() {
    return version;
  }

  public void setVersion(int argVersion) {
    version = argVersion;
  }

  @Nonnull
  public String getDescription() {
    return description;
  }

  public void setDescription(String argDescription) {
    if (argDescription == null) {
      description = "";
      return;
    }
    
    description = argDescription;
  }

  @Nonnull
  public String getComment() {
    return comment;
  }

  public void setComment(String argComment) {
    if (argComment == null) {
      comment = "";
      return;
    }
    
    comment = argComment;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    // A chained hash with multiplier 31 over key then title, where a null field adds 0; with both
    // null the result is 31 * (31 * 1 + 0) + 0 = 961.
    result = prime * result + ((key == null) ? 0 : key.hashCode());
    result = prime * result + ((title == null) ? 0 : title.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    Registration other = (Registration) obj;
    return version == other.version
        && Objects.equals(key, other.key)
        && Objects.equals(title, other.title)
        && Objects.equals(description, other.description)
        && Objects.equals(comment, other.comment);
  }
}
