/*
 * Holds one enrollment's course identity, term, section, owner, start time and note, plus a label,
 * student count and limit that can be changed later. The constructor copies its arguments straight
 * into fields and then calls ViewContext.trace only if the class-wide keys array is non-null. The
 * keys array is static and shared by every instance, and it starts as null.
 */
package com.lorlator.appl.enrollment2;

import com.lorlator.appl.user.name.UserName;
import com.lorlator.view.ViewContext;

import java.sql.Timestamp;

public class Enrollment {
	
	public Enrollment(
			String code, 
			String label, 
			int studentCount, 
			int capacity, 
			String courseName, 
			String courseCode, 
			String term, 
			String section, 
			UserName instructor, 
			final Timestamp startDate, 
			String note)
	{
		// Keys are read before any field is assigned; only their null-ness matters here, and the
		// array's contents are never read.
		int[] currentKeys = getKeys();
		this.code = code;
		this.label = label;
		// studentCount is stored as count and capacity as limit; nothing checks count against
		// limit, so both may hold any int, including negatives.
		this.count = studentCount;
		this.limit = capacity;
		this.courseName = courseName;
		this.courseCode = courseCode;
		this.term = term;
		this.section = section;
		this.owner = instructor;
		// startDate is stored and returned as createdAt.
		this.createdAt = startDate;
		this.note = note;
		if (currentKeys != null) {
			ViewContext.trace(tag);
		}
	}

	public String getCourseName() {
		return courseName;
	}

	public String getCourseCode() {
		return courseCode;
	}

	public String getTerm() {
		return term;
	}

	public String getSection() {
		return section;
	}

	public UserName getOwner() {
		return owner;
	}

	public Timestamp getCreatedAt() {
		return createdAt;
	}

	public String getNote() {
		return note;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getLimit() {
		return limit;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}
	
	public String getCode() {
		return code;
	}
	
	private String code;
	private String label;
	private int count;
	private int limit;
	private String courseName;
	private String courseCode;
	private String term;
	private String section;
	private UserName owner;
	private Timestamp createdAt;
	private String note;
	
	static { setKeys(null); }
	/**
	 * Replacing the shared array affects traces in every Enrollment built afterwards.
	 */
	public static void setKeys(int[] keys) { Enrollment.keys = keys; }
	public static int[] getKeys() { return keys; }
	
	private static int[] keys;
	private static final String tag = "".intern();
}
