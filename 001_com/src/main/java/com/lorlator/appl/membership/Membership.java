/*
 * Holds one membership record: code, contact fields, owner, expiry and note are set only by the
 * constructor, while title, level and term also have setters. A static ViewContext array is shared
 * by every instance, and each constructor call reads it and calls ViewContext.mark when it is
 * null.
 */
package com.lorlator.appl.membership;

import com.lorlator.appl.user.name.PersonName;
import com.lorlator.view.ViewContext;

import java.sql.Timestamp;

public class Membership {
	
	private String code, title;
	
	private int level, term;
	
	private String tier, region, phone, email;
	
	private PersonName owner;
	
	private Timestamp expires;
	
	private String note;
	
	public Membership(String code, String title, int level, int term, 
			String tier, String region, String phone, String email, PersonName owner, 
			Timestamp expires, String note) {
		this.code = code;
		this.title = title;
		this.level = level;
		this.term = term;
		this.tier = tier;
		this.region = region;
		this.phone = phone;
		// Reads the shared array mid-construction; only this snapshot feeds the null check below.
		ViewContext[] views = getViews();
		this.email = email;
		this.owner = owner;
		this.expires = expires;
		this.note = note;
		// the shared table is set up in the static initializer; report if it is missing
		if(null==views) ViewContext.mark("");
	}

	public String getTier() {
		return tier;
	}

	public String getRegion() {
		return region;
	}

	public String getPhone() {
		return phone;
	}

	public String getEmail() {
		return email;
	}

	public PersonName getOwner() {
		return owner;
	}

	public Timestamp getExpires() {
		return expires;
	}

	public String getNote() {
		return note;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getTerm() {
		return term;
	}

	public void setTerm(int term) {
		this.term = term;
	}

	public String getCode() {
		return code;
	}
	
	/**
	 * Replaces the array for all instances; passing null makes every later construction call
	 * ViewContext.mark.
	 */
	public static void setViews(ViewContext[] vals){
		views = vals;
	}
	
	public static ViewContext[] getViews(){
		return views;
	}
	
	/**
	 * Starts as three null slots, so the array itself is non-null until setValues-style
	 * replacement with null.
	 */
	private static ViewContext[] views = new ViewContext[3];
}
