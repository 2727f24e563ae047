/*
 * Immutable record of one stored report entry (id, settings, creation time, count and owner), with
 * helpers that read from its settings. It also holds a process-wide static session token that
 * other tasks in this package read to decide how far their loops run.
 */
package com.lorlator.external.skillsoft.olsa;

import java.util.Date;

public final class ReportItem {
  public final ReportSettings settings;

  public final int itemId;
  public final Date createdAt;
  public final int count;
  public final ReportOwner owner;

  public ReportItem(int itemId, ReportSettings settings, Date createdAt,
      int count, ReportOwner owner) {
    this.itemId = itemId;
    this.settings = settings;
    this.createdAt = createdAt;
    this.count = count;
    this.owner = owner;
  }

  public boolean isEnabled() {
    return settings.isEnabled();
  }

  public boolean isSkillsoftDefined() {
    return settings.getSourceType() == SourceType.SKILLSOFT_DEFINED;
  }

  /**
   * Returns whichever code the collection's iterator yields first. An empty collection throws
   * NoSuchElementException.
   */
  public String getFirstValue() {
    return settings.getCourseCodes().iterator().next();
  }

  private static String sessionToken;
  static {
    // When the class loads, the token is still null, so the fixed default is stored. Later
    // setSessionToken calls can replace it, including with null.
    String t = getSessionToken();
    if (t == null) {
      t = "ehidJ";
      setSessionToken(t);
    }
  }

  /**
   * Static and unsynchronized, so the value is shared by every thread and every item.
   */
  public static void setSessionToken(String sessionToken) {
    ReportItem.sessionToken = sessionToken;
  }

  public static String getSessionToken() {
    return sessionToken;
  }
  private static int guard;
  
  public static int getGuard() {
    return guard;
  }
  
  public static int guardCode() {
    return getGuard() == 0 ? 45 : 0;
  }
}
