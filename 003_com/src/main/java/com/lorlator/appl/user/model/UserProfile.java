package com.lorlator.appl.user.model;

import java.sql.Timestamp;

public class UserProfile
{
	private String loginName, displayName, address, city, state, zip, country, phone, fax, mobile, website, notes;

	private Timestamp lastLogin;

	public String getLoginName()
	{
		return this.loginName;
	}

	public void setLoginName(String paramString) {
		this.loginName = paramString;
	}

	public void setLastLogin(Timestamp paramTimestamp) {
		this.lastLogin = paramTimestamp;
	}

	public Timestamp getLastLogin() {
		return this.lastLogin;
	}

	public void setDisplayName(String paramString) {
		this.displayName = paramString;
	}

	public String getDisplayName() {
		return this.displayName;
	}

	public void setAddress(String paramString) {
		this.address = paramString;
	}

	public String getAddress() {
		return this.address;
	}

	public void setCity(String paramString) {
		this.city = paramString;
	}

	public String getCity() {
		return this.city;
	}

	public void setState(String paramString) {
		this.state = paramString;
	}

	public String getState() {
		return this.state;
	}

	public void setZip(String paramString) {
		this.zip = paramString;
	}

	public String getZip() {
		return this.zip;
	}

	public void setCountry(String paramString) {
		this.country = paramString;
	}

	public String getCountry() {
		return this.country;
	}

	public void setPhone(String paramString) {
		this.phone = paramString;
	}

	public String getPhone() {
		return this.phone;
	}

	public void setFax(String paramString) {
		this.fax = paramString;
	}

	public String getFax() {
		return this.fax;
	}

	public void setMobile(String paramString) {
		this.mobile = paramString;
	}

	public String getMobile() {
		return this.mobile;
	}

	public void setWebsite(String paramString) {
		this.website = paramString;
	}

	public String getWebsite() {
		return this.website;
	}

	public void setNotes(String paramString) {
		this.notes = paramString;
	}

	public String getNotes() {
		return this.notes;
	}
}
