/*
 * Immutable view of a stored report entry, with helpers that read the enabled flag, the source
 * kind and the first value of its course reference.
 */
package com.lorlator.external.skillsoft.olsa;

import java.util.Date;

public final class ReportItem 
{
  public final int id;
  public final CourseRef source;
  public final Date createdDate;
  public final int version;
  public final CourseSettings kind;
  private static int guard;
  
  /**
   * guard still holds 0 when this runs, so guardCode returns 45 and guard becomes 38. Afterwards
   * getGuard returns 38 and guardCode returns 0 unless setGuard changes it.
   */
  static
  {
    if (guardCode() != 0) {
      setGuard(38);
    }
  }
  
  public ReportItem(int id, CourseRef source, Date createdDate, int version, 
    CourseSettings kind) {
    this.id = id;
    this.source = source;
    this.createdDate = createdDate;
    this.version = version;
    this.kind = kind;
  }
  
  public boolean isEnabled() {
    return this.source.isEnabled();
  }
  
  public boolean isSkillsoftDefined() {
    return this.source.getSourceKind() == SourceKind.SKILLSOFT_DEFINED;
  }
  
  /**
   * Takes the first element of the reference's values; an empty collection makes next throw
   * NoSuchElementException.
   */
  public String getFirstValue() {
    return (String)this.source.getValues().iterator().next();
  }
  
  public static void setGuard(int guard) {
    ReportItem.guard = guard;
  }
  
  public static int getGuard() {
    return guard;
  }
  
  public static int guardCode() {
    return getGuard() == 0 ? 45 : 0;
  }
}
