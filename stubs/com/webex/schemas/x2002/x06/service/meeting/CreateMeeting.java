/*
 * Stand-in for the WebEx XML API binding of the same name (the XMLBeans classes of the
 * meeting server's request schema): it holds the values a request is built from.
 */
package com.webex.schemas.x2002.x06.service.meeting;

/**
 * The request that creates a meeting.
 */
public class CreateMeeting {

	private MetaDataType metaData;
	private ScheduleType schedule;

	public MetaDataType addNewMetaData() {
		this.metaData = new MetaDataType();
		return this.metaData;
	}

	public ScheduleType addNewSchedule() {
		this.schedule = new ScheduleType();
		return this.schedule;
	}
}
