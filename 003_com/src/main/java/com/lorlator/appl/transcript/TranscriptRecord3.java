/*
 * Plain mutable bean holding a title, a code, a date, a course status and a CourseSession kept
 * under the name grade. Nothing is validated or defaulted, so unset fields read as null.
 */
package com.lorlator.appl.transcript;

import com.lorlator.appl.allocation.CourseSession;
import com.lorlator.appl.course.CourseStatus;

import java.sql.Timestamp;

public class TranscriptRecord3 {
	private String title;
	private String code;
	private Timestamp date;
	private CourseStatus status;
	/**
	 * Typed as CourseSession; getGrade and setGrade read and write it directly.
	 */
	private CourseSession grade;
	
	public CourseSession getGrade() {
		return this.grade;
	}
	
	public void setGrade( final CourseSession grade ) {
		this.grade = grade;
	}

	public String getTitle() {
		return this.title;
	}

	public void setTitle( String _title ) {
		this.title = _title;
	}

	public String getCode() {
		return this.code;
	}

	public void setCode( String _code ) {
		this.code = _code;
	}

	public Timestamp getDate() {
		return this.date;
	}

	public void setDate( Timestamp _date ) {
		this.date = _date;
	}

	public CourseStatus getStatus() {
		return this.status;
	}

	public void setStatus( CourseStatus _status ) {
		this.status = _status;
	}
}
