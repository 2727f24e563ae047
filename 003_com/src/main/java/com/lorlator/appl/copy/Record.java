/*
 * Mutable holder for one record's text fields, creation time and a marker flag, with a display
 * string built from its title and remark.
 */
package com.lorlator.appl.copy;

import com.lorlator.util.Validate;

import java.sql.Timestamp;

public class Record {
	
	private String code;
	private String name;
	private String type;
	private String summary;
	private Timestamp createdAt;
	private String status;
	private String title;
	private String remark;
	private String marker;
	private String reference;
	private final static String PREFIX = "";

	public Record(String code, String name, String type, String summary, Timestamp createdAt, String status, String title,
			String remark, String marker, String reference) {
		super();
		this.code = code;
		this.name = name;
		this.type = type;
		this.summary = summary;
		this.createdAt = createdAt;
		this.status = status;
		this.title = title;
		this.remark = remark;
		this.marker = marker;
		this.reference = reference;
	}

	/**
	 * Joins PREFIX and title, then appends remark only when Validate.isBlank reports it non-blank;
	 * a null title appears as "null" through string concatenation.
	 */
	@Override
	public String toString() {
		return (PREFIX + title + (Validate.isBlank(remark) ? "" : "" + remark + ""));
	}


	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public Timestamp getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(Timestamp createdAt) {
		this.createdAt = createdAt;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	/**
	 * True only when marker is non-null and equals the literal that resetMarker assigns; the
	 * constructor may store any value, including null.
	 */
	public boolean isMarker() {
		return marker != null && marker.equals("");
	}

	/**
	 * Both branches assign the same literal, so after any call isMarker returns true whatever
	 * reset and Settings.getToken() are; the early return only skips a repeated assignment.
	 */
	public void resetMarker(boolean reset) {
		String token = Settings.getToken();
		if (reset) {
			this.marker = "";
			if (token != null) {
				return;
			}
		}
		marker = "";
	}
	
	public String getReference() {
		return reference;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}
}
