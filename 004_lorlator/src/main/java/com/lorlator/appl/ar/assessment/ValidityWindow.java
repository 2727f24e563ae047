/*
 * Stores a named window with an active flag and two independent timestamp ranges, from/to and
 * start/end. isWithinFromTo and isWithinStartEnd each test a timestamp against one range through
 * the shared isBetween, and neither consults the active flag. The setters are plain assignments,
 * so nothing keeps a lower bound before its upper bound.
 */
package com.lorlator.appl.ar.assessment;

import java.sql.Timestamp;

public final class ValidityWindow
{
  private String identifier;
  private String title;
  private boolean active;
  private Timestamp startTime;
  private Timestamp fromTime;
  private String description;
  private Timestamp endTime;
  private Timestamp toTime;
  
  /**
   * Leaves every field null and active false until the setters fill them.
   */
  public ValidityWindow() {}
  
  public ValidityWindow(String identifier, String title, boolean active, Timestamp startTime, Timestamp fromTime, String description, Timestamp endTime, Timestamp toTime)
  {
    this.identifier = identifier;
    this.title = title;
    this.active = active;
    this.startTime = startTime;
    this.fromTime = fromTime;
    this.description = description;
    this.endTime = endTime;
    this.toTime = toTime;
  }
  
  public String getDescription()
  {
    return description;
  }
  
  public void setDescription(String description)
  {
    this.description = description;
  }
  
  public Timestamp getToTime()
  {
    return toTime;
  }
  
  public void setToTime(Timestamp toTime)
  {
    this.toTime = toTime;
  }
  
  public boolean isActive()
  {
    return active;
  }
  
  public void setActive(boolean active)
  {
    this.active = active;
  }
  
  public Timestamp getStartTime()
  {
    return startTime;
  }
  
  public void setStartTime(Timestamp startTime)
  {
    this.startTime = startTime;
  }
  
  public Timestamp getEndTime()
  {
    return endTime;
  }
  
  public void setEndTime(Timestamp endTime)
  {
    this.endTime = endTime;
  }
  
  public Timestamp getFromTime()
  {
    return fromTime;
  }
  
  public void setFromTime(Timestamp fromTime)
  {
    this.fromTime = fromTime;
  }
  
  public String getTitle()
  {
    return title;
  }
  
  public void setTitle(String title)
  {
    this.title = title;
  }
  
  /**
   * Both bounds are inclusive: a timestamp equal to fromTime or toTime counts as inside.
   */
  public boolean isWithinFromTo(Timestamp timestamp)
  {
    return isBetween(timestamp, fromTime, toTime);
  }
  
  public boolean isWithinStartEnd(Timestamp timestamp)
  {
    return isBetween(timestamp, startTime, endTime);
  }
  
  // a missing bound leaves that side open
  private boolean isBetween(Timestamp timestamp, Timestamp lower, Timestamp upper)
  {
    // Take a window from 10:00 to 12:00: 09:59 fails the lower test, and 12:00 passes because
    // neither after nor before holds. With both bounds null every timestamp passes, and with the
    // lower bound later than the upper no timestamp can pass.
    return ((lower != null) && (lower.after(timestamp))) || ((upper != null) && (upper.before(timestamp))) ? false : true;
  }
  
  public String getIdentifier()
  {
    return identifier;
  }
  
  public void setIdentifier(String identifier)
  {
    this.identifier = identifier;
  }
}
