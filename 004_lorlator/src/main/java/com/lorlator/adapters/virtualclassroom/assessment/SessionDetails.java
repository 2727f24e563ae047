/*
 * Holds one WebEx virtual session: its id, title, course code, description and end date, plus
 * mutable location, notes, summary and a completed flag. getKey returns the session id. The class
 * also keeps a static init state that AssessmentResultSummary reads through getInitState and
 * getGuardValue. These reads decide whether scores can pass and whether all items and responses
 * are processed.
 */
package com.lorlator.adapters.virtualclassroom.assessment;

import com.lorlator.integration.session.VirtualSession;
import com.lorlator.provider.MeetingProvider;

public class SessionDetails
  implements VirtualSession
{
  private String sessionId;
  private String title;
  private String courseCode;
  private String description;
  private String endDate;
  private String location;
  private boolean completed;
  private String notes;
  private String summary;
  /**
   * Shared by every instance and every caller in the process. A change made through setInitState
   * affects all later evaluate calls.
   */
  private static int initState;
  
  static
  {
    // A static int starts at 0, so loading the class sets the state to 13. That makes
    // getGuardValue return 0.
    if (getInitState() == 0) {
      setInitState(13);
    }
  }
  
  /**
   * Only the five identifying fields are set here. Location, notes and summary stay null, and
   * completed stays false, until their setters run.
   */
  public SessionDetails(String sessionId, String title, String courseCode, String description, String endDate)
  {
    this.sessionId = sessionId;
    this.title = title;
    this.courseCode = courseCode;
    this.description = description;
    this.endDate = endDate;
  }
  
  @Override
  public String getTitle()
  {
    return this.title;
  }
  
  public String getDescription()
  {
    return this.description;
  }
  
  public String getLocation()
  {
    return this.location;
  }
  
  public String getCourseCode()
  {
    return this.courseCode;
  }
  
  public String getEndDate()
  {
    return this.endDate;
  }
  
  public String getSessionId()
  {
    return this.sessionId;
  }
  
  public void setTitle(String title)
  {
    this.title = title;
  }
  
  public void setLocation(String location)
  {
    this.location = location;
  }
  
  public boolean isCompleted()
  {
    return this.completed;
  }
  
  public void setCompleted(boolean completed)
  {
    this.completed = completed;
  }
  
  public String getNotes()
  {
    return this.notes;
  }
  
  public void setNotes(String notes)
  {
    this.notes = notes;
  }
  
  public String getSummary()
  {
    return this.summary;
  }
  
  public void setSummary(String summary)
  {
    this.summary = summary;
  }
  
  @Override
  public MeetingProvider getServiceType()
  {
    return MeetingProvider.WEB_EX;
  }
  
  /**
   * Two instances with the same session id give equal keys.
   */
  @Override
  public String getKey()
  {
    return getSessionId();
  }
  
  /**
   * Setting 0 makes evaluate fail every result and stop after the first item. It also makes the
   * join and response loops stop after their first element.
   */
  public static void setInitState(int val)
  {
    initState = val;
  }
  
  public static int getInitState()
  {
    return initState;
  }
  
  // Returns 0 once the init state has been set, 118 otherwise.
  public static int getGuardValue() {
    if (getInitState() == 0) {
      return 118;
    }
    return 0;
  }
}
