package com.lorlator.appl.calendar;

/**
 * A person on a calendar invitation, as iCalendar names one: the common name and the e-mail
 * address the invitation goes to.
 */
public final class Participant
{
  /**
   * Both are public final fields; either may be null, since the constructor does not check.
   */
  public final String name;
  public final String email;

  public Participant(String name, String email)
  {
    this.name = name;
    this.email = email;
  }
}
