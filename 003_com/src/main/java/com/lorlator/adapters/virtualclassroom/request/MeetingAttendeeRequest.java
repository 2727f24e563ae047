/*
 * Carries the data for a create-meeting-attendee request and writes it into a
 * CreateMeetingAttendee document. populateAttendee emits one attendee element, with nested person,
 * phones and address, for each SessionState in contacts, then one top-level person for each
 * Meeting in persons, then each non-null scalar field. The arrays are copied when they are set but
 * returned as stored. A fallback code read from UserUpdate once at the start of populateAttendee
 * decides whether both loops stop after their first element.
 */
package com.lorlator.adapters.virtualclassroom.request;

import com.lorlator.adapters.virtualclassroom.session.JoinStatusCode;
import com.lorlator.adapters.virtualclassroom.session.RoleCode;
import com.lorlator.adapters.virtualclassroom.session.SessionState;
import com.lorlator.adapters.virtualclassroom.reporting.request.meeting.LanguageCode;
import com.lorlator.adapters.virtualclassroom.reporting.request.meeting.Meeting;
import com.webex.schemas.x2002.x06.common.AddressType;
import com.webex.schemas.x2002.x06.common.PersonType;
import com.webex.schemas.x2002.x06.common.PhonesType;
import com.webex.schemas.x2002.x06.service.attendee.AttendeeType;
import com.webex.schemas.x2002.x06.service.attendee.CreateMeetingAttendee;

public final class MeetingAttendeeRequest
{
  private Boolean emailInvitations;
  private Long contactId;
  private JoinStatusCode joinStatus;
  private LanguageCode language;
  private Long meetingKey;
  private RoleCode role;
  private Long sessionKey;
  /**
   * Each Meeting here becomes a top-level person of the document, not one nested under an
   * attendee.
   */
  private Meeting[] persons;
  /**
   * Each SessionState here becomes a full attendee element of its own.
   */
  private SessionState[] contacts;

  /**
   * Both arrays are cloned, so contacts and persons must be non-null or a NullPointerException is
   * thrown; an empty array is accepted and produces no elements.
   */
  public MeetingAttendeeRequest(SessionState[] contacts, java.lang.Long contactId, java.lang.Boolean emailInvitations, JoinStatusCode joinStatus, LanguageCode language, Meeting[] persons, RoleCode role, java.lang.Long meetingKey, java.lang.Long sessionKey)
  {
    super();
    this.contacts = contacts.clone();
    this.contactId = contactId;
    this.emailInvitations = emailInvitations;
    this.joinStatus = joinStatus;
    this.language = language;
    this.persons = persons.clone();
    this.role = role;
    this.meetingKey = meetingKey;
    this.sessionKey = sessionKey;
  }

  /**
   * Returns the stored array itself, so changes a caller makes to its elements show up in later
   * populateAttendee output.
   */
  public final SessionState[] getContacts()
  {
    return contacts;
  }

  public final Long getContactId()
  {
    return contactId;
  }

  public final JoinStatusCode getJoinStatus()
  {
    return joinStatus;
  }

  public final LanguageCode getLanguage()
  {
    return language;
  }

  public final Long getMeetingKey()
  {
    return meetingKey;
  }

  public final Meeting[] getPersons()
  {
    return persons;
  }

  public final RoleCode getRole()
  {
    return role;
  }

  public final Long getSessionKey()
  {
    return sessionKey;
  }

  public final Boolean getEmailInvitations()
  {
    return emailInvitations;
  }

  /**
   * The value is cloned, so it must be non-null; later changes to the caller's array do not reach
   * this object.
   */
  public final void setContacts(SessionState[] value)
  {
    contacts = value.clone();
  }

  public final void setContactId(Long value)
  {
    contactId = value;
  }

  public final void setEmailInvitations(Boolean value)
  {
    emailInvitations = value;
  }

  public final void setJoinStatus(JoinStatusCode value)
  {
    joinStatus = value;
  }

  public final void setLanguage(LanguageCode value)
  {
    language = value;
  }

  public final void setMeetingKey(Long value)
  {
    meetingKey = value;
  }

  public final void setPersons(Meeting[] value)
  {
    persons = value.clone();
  }

  public final void setRole(RoleCode value)
  {
    role = value;
  }

  public final void setSessionKey(Long value)
  {
    sessionKey = value;
  }

  public final void populateAttendee(CreateMeetingAttendee doc)
  {
    // The code is read once, so both loops below use the same value even if UserUpdate changes
    // during the call.
    int fallbackCode = UserUpdate.getFallbackCode();
    if (getContacts() != null && getContacts().length > 0)
    {
      for (SessionState sessionAttendee : getContacts())
      {
        // Each attendee's values are read through chained getters (owner, room, settings, meeting
        // and its details, roster and schedule), so every one of these nested objects must be
        // non-null for the entry to be written.
        AttendeeType attendee = doc.addNewAttendees();
        attendee.setContactID(sessionAttendee.getSessionId());
        attendee.setEmailInvitations(sessionAttendee.getActive());
        attendee.setJoinStatus(sessionAttendee.getOwner().getValue());
        attendee.setLanguage(sessionAttendee.getRoom().getValue());
        attendee.setMeetingKey(sessionAttendee.getStartTime());
        attendee.setRole(sessionAttendee.getSettings().getValue());
        attendee.setSessionKey(sessionAttendee.getEndTime());

        // The person, phones and address children are all created before any value is set, so they
        // exist in the document even when the values put into them are null.
        PersonType person = attendee.addNewPerson();
        PhonesType phones = person.addNewPhones();
        AddressType addr = person.addNewAddress();

        addr.setAddress1(sessionAttendee.getMeeting().getDetails().getAddress1());
        addr.setAddress2(sessionAttendee.getMeeting().getDetails().getAddress2());
        addr.setAddressType(sessionAttendee.getMeeting().getDetails().getAddressType().getValue());
        addr.setCity(sessionAttendee.getMeeting().getDetails().getCity());
        addr.setCountry(sessionAttendee.getMeeting().getDetails().getCountry());
        addr.setState(sessionAttendee.getMeeting().getDetails().getState());
        addr.setZipCode(sessionAttendee.getMeeting().getDetails().getZipCode());
        phones.setFax(sessionAttendee.getMeeting().getRoster().getFax());
        phones.setMobilePhone(sessionAttendee.getMeeting().getRoster().getMobilePhone());
        phones.setPhone(sessionAttendee.getMeeting().getRoster().getPhone());
        person.setCompany(sessionAttendee.getMeeting().getTitle());
        person.setEmail(sessionAttendee.getMeeting().getCode());
        person.setName(sessionAttendee.getMeeting().getLocation());
        person.setNotes(sessionAttendee.getMeeting().getHost());
        person.setTitle(sessionAttendee.getMeeting().getStartTime());
        person.setType(sessionAttendee.getMeeting().getSchedule().getValue());
        person.setUrl(sessionAttendee.getMeeting().getEndTime());
        person.setWebExId(sessionAttendee.getMeeting().getTimezone());

        // only the first entry is added when the fallback code is set
        if (fallbackCode != 0)
        {
          break;
        }
      }
    }

    if (getPersons() != null && getPersons().length > 0)
    {
      for (Meeting sessionPerson : getPersons())
      {
        // Persons are added directly to the document, beside the attendees built above; each needs
        // non-null details, roster and schedule objects.
        PersonType person = doc.addNewPerson();
        PhonesType phones = person.addNewPhones();
        AddressType addr = person.addNewAddress();

        addr.setAddress1(sessionPerson.getDetails().getAddress1());
        addr.setAddress2(sessionPerson.getDetails().getAddress2());
        addr.setAddressType(sessionPerson.getDetails().getAddressType().getValue());
        addr.setCity(sessionPerson.getDetails().getCity());
        addr.setCountry(sessionPerson.getDetails().getCountry());
        addr.setState(sessionPerson.getDetails().getState());
        addr.setZipCode(sessionPerson.getDetails().getZipCode());
        phones.setFax(sessionPerson.getRoster().getFax());
        phones.setMobilePhone(sessionPerson.getRoster().getMobilePhone());
        phones.setPhone(sessionPerson.getRoster().getPhone());
        person.setCompany(sessionPerson.getTitle());
        person.setEmail(sessionPerson.getCode());
        person.setName(sessionPerson.getLocation());
        person.setNotes(sessionPerson.getHost());
        person.setTitle(sessionPerson.getStartTime());
        person.setType(sessionPerson.getSchedule().getValue());
        person.setUrl(sessionPerson.getEndTime());
        person.setWebExId(sessionPerson.getTimezone());

        // only the first entry is added when the fallback code is set
        if (fallbackCode != 0)
        {
          break;
        }
      }
    }

    // Scalar fields are written only when non-null, and the code-like ones (join status, language,
    // role) are sent as their getValue() codes.
    if (getContactId() != null)
    {
      doc.setContactID(getContactId());
    }

    if (getEmailInvitations() != null)
    {
      doc.setEmailInvitations(getEmailInvitations());
    }

    if (getJoinStatus() != null)
    {
      doc.setJoinStatus(getJoinStatus().getValue());
    }

    if (getLanguage() != null)
    {
      doc.setLanguage(getLanguage().getValue());
    }

    if (getMeetingKey() != null)
    {
      doc.setMeetingKey(getMeetingKey());
    }

    if (getRole() != null)
    {
      doc.setRole(getRole().getValue());
    }

    if (getSessionKey() != null)
    {
      doc.setSessionKey(getSessionKey());
    }
  }
}
