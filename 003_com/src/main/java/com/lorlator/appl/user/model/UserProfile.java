/*
 * Mutable bean for a user's profile: login and display names, postal and contact details,
 * free-form notes and the last login time. Every field starts as null. Each getter returns its
 * field exactly as stored, with no defaults or checks, unlike UserRecord, which maps null to empty
 * text in some getters.
 */
package com.lorlator.appl.user.model;

import java.sql.Timestamp;

public class UserProfile
{
	/**
	 * The twelve strings are plain slots. Nothing here checks their format, so zip, phone or
	 * website accept any text, including null.
	 */
	private String loginName, displayName, address, city, state, zip, country, phone, fax, mobile, website, notes;

	/**
	 * A java.sql.Timestamp, so it keeps the sub-second part the database stores. It stays null
	 * until setLastLogin is called.
	 */
	private Timestamp lastLogin;

	public String getLoginName()
	{
		return this.loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public void setLastLogin(Timestamp lastLogin) {
		this.lastLogin = lastLogin;
	}

	public Timestamp getLastLogin() {
		return this.lastLogin;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getDisplayName() {
		return this.displayName;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getAddress() {
		return this.address;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCity() {
		return this.city;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getState() {
		return this.state;
	}

	public void setZip(String zip) {
		this.zip = zip;
	}

	public String getZip() {
		return this.zip;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getCountry() {
		return this.country;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPhone() {
		return this.phone;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public String getFax() {
		return this.fax;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getMobile() {
		return this.mobile;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

	public String getWebsite() {
		return this.website;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public String getNotes() {
		return this.notes;
	}
}
