/*
 * Holds the data for one course calendar invite: an iCalendar method, attendees, organizer, uid,
 * summary, location, title and extra properties. The constructor stores the given list and map
 * references as they are. Only the cancelled flag, title and reference can change after
 * construction.
 */
package com.lorlator.appl.course;

import java.util.List;
import java.util.Map;

import com.lorlator.appl.calendar.Participant;

import net.fortuna.ical4j.model.property.Method;

public final class CourseInvite
{
  public CourseInvite(List<Participant> attendees, Method method, Map<String,String> properties, String uid, String summary, String location, Participant organizer, String title)
  {
    this.method = method;
    this.properties = properties;
    this.uid = uid;
    this.summary = summary;
    this.attendees = attendees;
    this.location = location;
    this.organizer = organizer;
    this.title = title;
  }

  final public Method method;
  final public Map<String,String> properties;
  final public String uid;
  final public String summary;
  final public String location;
  final public List<Participant> attendees;
  final public Participant organizer;

  /**
   * Starts false on every new invite and is changed only by direct assignment.
   */
  public boolean cancelled=false;

  public String title;

  public String getReference()
  {
    return reference;
  }

  public void setReference(String reference)
  {
    this.reference = reference;
  }

  /**
   * Not set by the constructor, so it stays null until setReference is called.
   */
  private String reference;
}
