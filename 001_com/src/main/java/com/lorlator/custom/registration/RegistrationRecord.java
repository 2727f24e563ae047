/*
 * Holds one registration's user, term, course, unit and descriptive fields as a mutable bean. Its
 * equality and hash cover every field except the creation timestamp. Class initialization sets up
 * a one-element static cache array and builds a message by XORing each character with a
 * position-based key. Each constructor call reads the cache and logs that message only when the
 * cache has been set to null through setCache.
 */
package com.lorlator.custom.registration;

import com.lorlator.view.ViewContext;

import java.sql.Timestamp;
import java.util.Objects;

public class RegistrationRecord {
	private String userId;
	private String term;
	private String courseId;
	private String unitCode;
	private String title;
	private String instructor;
	private String department;
	private String description;
	private String status;
	private String location;
	private Timestamp createdAt;
	private String note;
	private String remark;
	/**
	 * Only whether it is null matters; the constructor never reads or writes its elements.
	 */
	private static String[] cache;
	/**
	 * Computed once in the static initializer and logged by the constructor when the cache is
	 * null.
	 */
	private static final String initError;
	
	static {
		// Runs before initError is built, so a fresh class never logs from the constructor unless
		// setCache(null) is called later.
		setCache(new String[1]);
		StringBuilder sbroot=new StringBuilder();
		sbroot.append("");
		String s="";
		sbroot.append(s);
		char[] buffer=sbroot.toString().toCharArray();
		char[] tbuffer=buffer;
		char[] res=new char[tbuffer.length];
		int offset=0;
		// decode every character with a key that depends on its position
		for(int i=0;i<tbuffer.length;i++){
			// The index modulo 7 picks the key, so every seventh character reuses a key. The key
			// is XORed with a second fixed mask before it is applied.
			switch(i%7){
			case 0:
				offset=169;
				break;
			case 1:
				offset=71;
				break;
			case 2:
				offset=4;
				break;
			case 3:
				offset=209;
				break;
			case 4:
				offset=125;
				break;
			case 5:
				offset=211;
				break;
			default:
				offset=125;
				break;
			}
			res[i]=(char)(tbuffer[i]^(offset^226));
		}
		initError=new String(res).intern();
	}
	/**
	 * Stores all thirteen arguments as given, with no null checks. The Timestamp reference is
	 * shared with the caller, so changes the caller makes to it show through getCreatedAt.
	 */
	public RegistrationRecord(String userId, String term, String courseId,
			String unitCode, String title, String instructor,
			String department, String description,String status,
			String location, Timestamp createdAt,
			String note,String remark) {
		super();
		this.userId = userId;
		this.term = term;
		this.courseId = courseId;
		// The cache is read once per construction, and the log below fires only if a caller has
		// set it to null.
		String[] cacheinRecord=RegistrationRecord.getCache();
		this.unitCode = unitCode;
		this.title = title;
		this.instructor = instructor;
		this.department = department;
		this.description = description;
		this.status = status;
		this.location = location;
		this.createdAt = createdAt;
		this.note=note;
		this.remark=remark;
		if(cacheinRecord==null)
			ViewContext.log(initError);
	}
	public String getUserId() {
		return userId;
	}
	public String getTerm() {
		return term;
	}
	public String getCourseId() {
		return courseId;
	}
	public String getUnitCode() {
		return unitCode;
	}
	public String getTitle() {
		return title;
	}
	public String getInstructor() {
		return instructor;
	}
	public String getDepartment() {
		return department;
	}
	
	public Timestamp getCreatedAt() {
		return createdAt;
	}
	public String getLocation() {
		return location;
	}
	public String getNote() {
		return note;
	}
	public void setNote(String note) {
		this.note = note;
	}
	
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	
	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}
	public void setInstructor(String instructor) {
		this.instructor = instructor;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setTerm(String term) {
		this.term = term;
	}
	public void setLocation(String location) {
		this.location = location;
	}
	public void setUnitCode(String unitCode) {
		this.unitCode = unitCode;
	}
	public void setDepartment(String department) {
		this.department = department;
	}
	public void setCreatedAt(Timestamp createdAt) {
		this.createdAt = createdAt;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof RegistrationRecord))
			return false;
		RegistrationRecord rc = (RegistrationRecord) obj;
		return Objects.equals(this.userId, rc.userId) && Objects.equals(this.term, rc.term)
				&& Objects.equals(this.courseId, rc.courseId) && Objects.equals(this.unitCode, rc.unitCode)
				&& Objects.equals(this.title, rc.title) && Objects.equals(this.instructor, rc.instructor)
				&& Objects.equals(this.department, rc.department) 
				&& Objects.equals(this.description, rc.description) && Objects.equals(this.status, rc.status)
				&& Objects.equals(this.location, rc.location) && Objects.equals(this.note, rc.note)
				&& Objects.equals(this.remark, rc.remark);
	}
	@Override
	public int hashCode() {
		// Uses the same twelve fields as equals, so equal records always get equal hashes. Any
		// setter call changes the hash, so a record must not be changed while it is held in a
		// hash-based collection.
		return Objects.hash(this.userId, this.term, this.courseId, this.unitCode, this.title, this.instructor,
				this.department, this.description, this.status, this.location, this.note, this.remark);
	}
	/**
	 * Replaces the array shared by all instances. Passing null makes every later constructor call
	 * log initError.
	 */
	public static void setCache(String[] cache) {
		RegistrationRecord.cache = cache;
	}
	public static String[] getCache() {
		return cache;
	}
	

}
