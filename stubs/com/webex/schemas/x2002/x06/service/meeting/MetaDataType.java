/*
 * Stand-in for the WebEx XML API binding of the same name (the XMLBeans classes of the
 * meeting server's request schema): it holds the values a request is built from.
 */
package com.webex.schemas.x2002.x06.service.meeting;

/**
 * The descriptive details of a meeting.
 */
public class MetaDataType {

	private String agenda;
	private String confName;
	private String greeting;
	private String invitation;
	private String location;
	private long meetingType;
	private boolean setNonMTOptions;

	public void setAgenda(final String agenda) {
		this.agenda = agenda;
	}

	public void setConfName(final String confName) {
		this.confName = confName;
	}

	public void setGreeting(final String greeting) {
		this.greeting = greeting;
	}

	public void setInvitation(final String invitation) {
		this.invitation = invitation;
	}

	public void setLocation(final String location) {
		this.location = location;
	}

	public void setMeetingType(final long meetingType) {
		this.meetingType = meetingType;
	}

	public void setSetNonMTOptions(final boolean setNonMTOptions) {
		this.setNonMTOptions = setNonMTOptions;
	}
}
