/*
 * Mutable holder for one user's transcript entry: user id and name, course code, organisation and
 * a timestamp. The constructor sets all five, and plain getters and setters change them with no
 * validation, so any field may be null.
 */
package com.lorlator.appl.transcript;

import java.sql.Timestamp;

public class TranscriptEntry6 {
	private String                          userId;

	private String                          userName;

	private String                          courseCode;

	private String                          organisation;

	/**
	 * The getter returns and the setter stores this same Timestamp object, so a caller that
	 * changes it changes the entry too.
	 */
	private Timestamp                       date;

	public TranscriptEntry6 (String userId, String userName, String courseCode, String organisation, Timestamp date) {
		this.userId = userId;
		this.userName = userName;
		this.courseCode = courseCode;
		this.organisation = organisation;
		this.date = date;
	}

	public String getUserId ()
	{ return this.userId; }

	public void setUserId (String userId)
	{ this.userId = userId; }

	public String getUserName ()
	{ return this.userName; }

	public void setUserName (String userName)
	{ this.userName = userName; }

	public String getCourseCode ()
	{ return this.courseCode; }

	public void setCourseCode (String courseCode)
	{ this.courseCode = courseCode; }

	public String getOrganisation ()
	{ return this.organisation; }

	public void setOrganisation (String organisation)
	{ this.organisation = organisation; }

	public Timestamp getDate ()
	{ return this.date; }

	public void setDate (Timestamp date)
	{ this.date = date; }

}
