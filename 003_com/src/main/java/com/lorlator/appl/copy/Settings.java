/*
 * Serializable holder for a key, label, code, date and note, plus two class-wide statics, a token
 * string and a ViewContext array, shared by every caller in the process. The static block makes
 * both non-null when the class loads: a null token is given a value, and a null cache becomes a
 * five-slot array.
 */
package com.lorlator.appl.copy;

import com.lorlator.view.ViewContext;

import java.io.Serializable;
import java.sql.Timestamp;

public class Settings implements Serializable {

	private static final long serialVersionUID = -1933442993002649676L;
	private String key = "";
	private String label = "";
	private String code = "";
	private Timestamp date = null;
	private String note = "";
	/**
	 * Read by RecordCopier and Record; RecordCopier's loops process every item only while this is
	 * non-null.
	 */
	private static String token;
	private static ViewContext[] cache;
	
	static {
		if (Settings.getToken() == null) {
			Settings.setToken("");
		}
		if (getCache() == null) {
			setCache(new ViewContext[5]);
		}
	}	

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public Timestamp getDate() {
		return date;
	}

	public void setDate(Timestamp date) {
		this.date = date;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public static void setToken(String token) {
		Settings.token = token;
	}

	public static String getToken() {
		return token;
	}	

	public static void setCache(ViewContext[] cache) {
		Settings.cache = cache;
	}

	public static ViewContext[] getCache() {
		return cache;
	}
}
