package com.lorlator.appl.course;

import com.lorlator.appl.allocation.Module;

public class CourseDescriptor {

	private final String code;
	private final String title;
	private final Module status;
	private String note;
	
	public CourseDescriptor(String code1, String title1, Module status1,
			String note1) {
		code = code1;
		title = title1;
		status = status1;
		note = note1;
	}

	public String getCode() {
		return code;
	}


	public String getTitle() {
		return title;
	}

	public Module getStatus() {
		return status;
	}


	public String getNote() {
		return note;
	}
	
	
	public void setNote(String note1) {
		note = note1;
	}
	

	/** The id of the course described; null where the description was made from its code only. */
	private String id;

	public String getId() {
		return id;
	}

	public void setId(String id1) {
		id = id1;
	}
}
