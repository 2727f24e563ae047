/*
 * Mutable set of course-related options attached to a transcript change: course id, title, code
 * and type, version, a Module status, owner, reference, location and language. One constructor
 * sets all ten fields, and plain getters and setters expose them with no validation, so any field
 * may be null. The shared API constant has only its owner set, to mark changes made through the
 * API.
 */
package com.lorlator.appl.transcript;

import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.course.CourseStatus;

public class TranscriptOptions {

	private String                          courseId;
	private String                          courseTitle;
	private String                          courseCode;
	/**
	 * The CourseStatus of the course; the status field, despite its name, holds a Module.
	 */
	private CourseStatus                    courseType;
	private String                          version;
	/**
	 * status holds a Module from the allocation package, not a CourseStatus.
	 */
	private Module                          status;
	private String                          owner;
	private String                          reference;
	private String                          location;
	private String                          language;

	/** The options of a change made through the API: its owner is the API. */
	public static final TranscriptOptions API = new TranscriptOptions(null, null, null, null, null, null, "API", null, null, null);

	/**
	 * Arguments follow the field order; many neighbouring arguments are Strings, so a swapped pair
	 * compiles and goes unnoticed.
	 */
	public TranscriptOptions (String courseId,
						 	  String courseTitle,
						 	  String courseCode,
						 	  CourseStatus courseType,
						 	  String version,
						 	  Module status,
						 	  String owner,
						 	  String reference,
						 	  String location,
						 	  String language) {
		this.courseId = courseId;
		this.courseTitle = courseTitle;
		this.courseCode = courseCode;
		this.courseType = courseType;
		this.version = version;
		this.status = status;
		this.owner = owner;
		this.reference = reference;
		this.location = location;
		this.language = language;
	}

	public String getCourseId ()
	{ return this.courseId; }

	public void setCourseId (String courseId)
	{ this.courseId = courseId; }

	public String getCourseTitle ()
	{ return this.courseTitle; }

	public void setCourseTitle (String courseTitle)
	{ this.courseTitle = courseTitle; }

	public String getCourseCode ()
	{ return this.courseCode; }

	public void setCourseCode (String courseCode)
	{ this.courseCode = courseCode; }

	public CourseStatus getCourseType ()
	{ return this.courseType; }

	public void setCourseType (CourseStatus courseType)
	{ this.courseType = courseType; }

	public String getVersion ()
	{ return this.version; }

	public void setVersion (String version)
	{ this.version = version; }

	public Module getStatus ()
	{ return this.status; }

	public void setStatus (Module status)
	{ this.status = status; }

	/**
	 * Returns "API" for the shared API constant unless setOwner has been called on it, since that
	 * single instance is mutable and shared.
	 */
	public String getOwner ()
	{ return this.owner; }

	public void setOwner (String owner)
	{ this.owner = owner; }

	public String getReference ()
	{ return this.reference; }

	public void setReference (String reference)
	{ this.reference = reference; }

	public String getLocation ()
	{ return this.location; }

	public void setLocation (String location)
	{ this.location = location; }

	public String getLanguage ()
	{ return this.language; }

	public void setLanguage (String language)
	{ this.language = language; }

}
