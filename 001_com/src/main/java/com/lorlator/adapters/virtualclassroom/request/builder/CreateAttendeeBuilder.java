/*
 * Collects the settings for a create-meeting-attendee request and writes them into a
 * CreateMeetingAttendee through populateAttendee. Each ClassSession in attendees becomes one
 * nested attendee entry with its own person, phones and address. Each MeetingRecord in persons
 * becomes one person added directly to the request. The builder-level scalar fields are copied
 * last, and only when non-null. Both loops read UserBuilder's shared guard array once, before the
 * first loop, and each loop stops after its first element when that array is null.
 */
package com.lorlator.adapters.virtualclassroom.request.builder;

import com.lorlator.adapters.virtualclassroom.meeting.Language;
import com.lorlator.adapters.virtualclassroom.meeting.MeetingRecord;
import com.lorlator.adapters.virtualclassroom.request.builder.attendee.AttendeeRole;
import com.lorlator.adapters.virtualclassroom.request.builder.attendee.ClassSession;
import com.lorlator.adapters.virtualclassroom.request.builder.attendee.HostInfo;
import com.webex.schemas.x2002.x06.common.AddressType;
import com.webex.schemas.x2002.x06.common.PersonType;
import com.webex.schemas.x2002.x06.common.PhonesType;
import com.webex.schemas.x2002.x06.service.attendee.AttendeeType;
import com.webex.schemas.x2002.x06.service.attendee.CreateMeetingAttendee;

public final class CreateAttendeeBuilder {
	private ClassSession[] attendees;
	private Long contactId;
	private HostInfo joinStatus;
	private Language language;
	private MeetingRecord[] persons;
	private AttendeeRole role;
	private Long meetingKey;
	private Long sessionKey;
	private Boolean emailInvitations;

	/**
	 * Both arrays are cloned, so a null classSessions or meetings throws NullPointerException
	 * here. The clone is shallow: later writes to the caller's array do not reach the builder, but
	 * the ClassSession and MeetingRecord objects are still shared. The meetID and endTime
	 * arguments are stored as meetingKey and sessionKey.
	 */
	public CreateAttendeeBuilder(ClassSession[] classSessions, Long contactID, Boolean email, HostInfo hostInfo,
			Language info, MeetingRecord[] meetings, AttendeeRole attendeeRole, Long meetID, Long endTime) {
		attendees = classSessions.clone();
		contactId = contactID;
		emailInvitations = email;
		joinStatus = hostInfo;
		language = info;
		persons = meetings.clone();
		role = attendeeRole;
		meetingKey = meetID;
		sessionKey = endTime;
	}

	/**
	 * Returns the internal array itself, so a caller that writes into it changes what
	 * populateAttendee emits.
	 */
	public final ClassSession[] getAttendees() {
		return attendees;
	}

	public final Long getContactId() {
		return contactId;
	}

	public final HostInfo getJoinStatus() {
		return joinStatus;
	}

	public final Language getLanguage() {
		return language;
	}

	public final Long getMeetingKey() {
		return meetingKey;
	}

	public final MeetingRecord[] getPersons() {
		return persons;
	}

	public final AttendeeRole getRole() {
		return role;
	}

	public final Long getSessionKey() {
		return sessionKey;
	}

	public final Boolean getEmailInvitations() {
		return emailInvitations;
	}

	/**
	 * Follows the constructor's cloning rule: a null argument throws NullPointerException rather
	 * than clearing the list.
	 */
	public final void setAttendees(ClassSession[] classSessions) {
		attendees = classSessions.clone();
	}

	public final void setContactId(Long contactID) {
		contactId = contactID;
	}

	public final void setEmailInvitations(Boolean email) {
		emailInvitations = email;
	}

	public final void setJoinStatus(HostInfo hostInfo) {
		joinStatus = hostInfo;
	}

	public final void setLanguage(Language info) {
		language = info;
	}

	public final void setMeetingKey(Long meetID) {
		meetingKey = meetID;
	}

	public final void setPersons(MeetingRecord[] meetings) {
		persons = meetings.clone();
	}

	public final void setRole(AttendeeRole attendeeRole) {
		role = attendeeRole;
	}

	public final void setSessionKey(Long endTime) {
		sessionKey = endTime;
	}

	/**
	 * Appends to create rather than replacing, so calling it twice on the same request adds every
	 * attendee and person twice. Nested getter chains are dereferenced without checks. A session
	 * with a null host, roster, layout, participant, details, address type, phones or schedule
	 * throws NullPointerException partway, and the entries added before it stay in create.
	 */
	public final void populateAttendee(CreateMeetingAttendee create) {
		// iterate over attendees
		String[] config = UserBuilder.getGuard();
		// An empty array adds no attendee entries and control falls through to the persons loop.
		if (getAttendees() != null && getAttendees().length > 0) {
			for (ClassSession classSession : getAttendees()) {
		        // Each session gets a fresh attendee element filled from that session's own
		        // fields. For example, its duration becomes this entry's meeting key and its end
		        // time this entry's session key, independent of the builder-level meetingKey and
		        // sessionKey written at the end.
		        AttendeeType subform = create.addNewAttendees();
		        
		        // maps to sessionID
		        subform.setContactID(classSession.getSessionId());
		        
                // maps to recording field
		        subform.setEmailInvitations(classSession.getRecording());
                
		        // maps to join status
		        subform.setJoinStatus(classSession.getHost().getStatus());
                
		        // maps to language
		        subform.setLanguage(classSession.getRoster().getCode());
                
		        // maps to duration
		        subform.setMeetingKey(classSession.getDuration());
                
		        // maps to layout
		        subform.setRole(classSession.getLayout().getValue());
                
		        // maps to endTime
		        subform.setSessionKey(classSession.getEndTime());
                
		        // maps to participant
                PersonType person = subform.addNewPerson();
                
                // Phones
                PhonesType phonesType = person.addNewPhones();
                
                // Address
                AddressType address = person.addNewAddress();
                
                // The address and phones were created empty by addNewAddress and addNewPhones
                // above and are filled here from the participant's details and phones.
                address.setAddress1(classSession.getParticipant().getDetails().getAddress1());
                address.setAddress2(classSession.getParticipant().getDetails().getAddress2());
                address.setAddressType(classSession.getParticipant().getDetails().getAddressType().getValue());
                address.setCity(classSession.getParticipant().getDetails().getCity());
                address.setCountry(classSession.getParticipant().getDetails().getCountry());
                address.setState(classSession.getParticipant().getDetails().getState());
                address.setZipCode(classSession.getParticipant().getDetails().getZipCode());
                
                // Phones
                phonesType.setFax(classSession.getParticipant().getPhones().getFax());
                phonesType.setMobilePhone(classSession.getParticipant().getPhones().getMobilePhone());
                phonesType.setPhone(classSession.getParticipant().getPhones().getPhone());
                
                // Person
                person.setCompany(classSession.getParticipant().getSubject());
                // Participant fields map crosswise onto person fields: subject to company,
                // location to email, organizer to name, joinUrl to title, hostKey to url and token
                // to webExId.
                person.setEmail(classSession.getParticipant().getLocation());
                person.setName(classSession.getParticipant().getOrganizer());
                person.setNotes(classSession.getParticipant().getNotes());
                person.setTitle(classSession.getParticipant().getJoinUrl());
                person.setType(classSession.getParticipant().getSchedule().getValue());
                person.setUrl(classSession.getParticipant().getHostKey());
                person.setWebExId(classSession.getParticipant().getToken());
                
                // With a null guard only the first session is written. UserBuilder's static
                // initializer sets a non-null array, so this stops early only after a call to
                // setGuard(null).
                if (config == null)
                	break;
			}
		}
		
		// Persons become top-level person entries of the request rather than sitting inside an
		// attendee entry, and they use the same field mapping as the participant above.
		if (getPersons() != null && getPersons().length > 0) {
			for (MeetingRecord meeting : getPersons()) {
		        
		        // maps to participant
                PersonType person = create.addNewPerson();
                
                // Phones
                PhonesType phonesType = person.addNewPhones();
                
                // Address
                AddressType address = person.addNewAddress();
                
                address.setAddress1(meeting.getDetails().getAddress1());
                address.setAddress2(meeting.getDetails().getAddress2());
                address.setAddressType(meeting.getDetails().getAddressType().getValue());
                address.setCity(meeting.getDetails().getCity());
                address.setCountry(meeting.getDetails().getCountry());
                address.setState(meeting.getDetails().getState());
                address.setZipCode(meeting.getDetails().getZipCode());
                
                // Phones
                phonesType.setFax(meeting.getPhones().getFax());
                phonesType.setMobilePhone(meeting.getPhones().getMobilePhone());
                phonesType.setPhone(meeting.getPhones().getPhone());
                
                // Person
                person.setCompany(meeting.getSubject());
                person.setEmail(meeting.getLocation());
                person.setName(meeting.getOrganizer());
                person.setNotes(meeting.getNotes());
                person.setTitle(meeting.getJoinUrl());
                person.setType(meeting.getSchedule().getValue());
                person.setUrl(meeting.getHostKey());
                person.setWebExId(meeting.getToken());
                
                // Same guard rule as the attendee loop: only the first person is added when the
                // guard is null.
                if (config == null)
                	break;
			}
		}
		// Builder-level values are written after all entries and only when non-null, so an unset
		// field leaves that request element untouched.
		if (getContactId() != null) create.setContactID(getContactId());
	
		if (getEmailInvitations() != null) {
			create.setEmailInvitations(getEmailInvitations().booleanValue());
		}
		// Join status, language and role come from the wrapped objects' status, code and value
		// rather than the objects themselves.
		if (getJoinStatus() != null) create.setJoinStatus(getJoinStatus().getStatus());
		if (getLanguage() != null) create.setLanguage(getLanguage().getCode());
		// The keys are unboxed with longValue only after the null check, so a missing key is
		// skipped instead of throwing.
		if (getMeetingKey() != null) create.setMeetingKey(getMeetingKey().longValue());
		if (getRole() != null) create.setRole(getRole().getValue());
	    if (getSessionKey() != null) create.setSessionKey(getSessionKey().longValue());
	}
}
