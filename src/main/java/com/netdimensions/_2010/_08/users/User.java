/*
 * Binds one user to XML through its fields: id as an attribute, the rest as child elements in
 * propOrder order from familyName to phone, each null field left out. Single values are set
 * through setters; organizations and attributes go in the lists their getters create on first use.
 */
package com.netdimensions._2010._08.users;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * A user of the users document of August 2010: names, gender, e-mail, locale, role,
 * organizations and attributes.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "familyName", "givenName", "otherName", "gender", "email", "locale", "role",
		"organization", "attribute", "employeeNumber", "phone" })
public class User {

	@XmlAttribute(name = "id", required = true)
	protected String id;
	protected String familyName;
	protected String givenName;
	protected String otherName;
	protected Gender gender;
	protected String email;
	protected String locale;
	protected Role role;
	// Each list entry writes one element named after the field, so a user may carry many
	// organization and attribute elements but one role at most.
	protected List<Organization> organization;
	protected List<Attribute> attribute;
	protected String employeeNumber;
	// Comes last in the element order, after employeeNumber.
	protected String phone;

	public void setId(String value) {
		this.id = value;
	}

	public void setFamilyName(String value) {
		this.familyName = value;
	}

	public void setGivenName(String value) {
		this.givenName = value;
	}

	public void setOtherName(String value) {
		this.otherName = value;
	}

	public void setGender(Gender value) {
		this.gender = value;
	}

	public void setEmail(String value) {
		this.email = value;
	}

	public void setLocale(String value) {
		this.locale = value;
	}

	public void setRole(Role value) {
		this.role = value;
	}

	/** The user's organizations, a live list. */
	public List<Organization> getOrganization() {
		if (organization == null) {
			organization = new ArrayList<Organization>();
		}
		return organization;
	}

	/** The user's attributes, a live list. */
	public List<Attribute> getAttribute() {
		// Lazy creation means calling the getter never returns null; an empty list writes no
		// attribute elements.
		if (attribute == null) {
			attribute = new ArrayList<Attribute>();
		}
		return attribute;
	}

	public void setEmployeeNumber(String value) {
		this.employeeNumber = value;
	}

	public void setPhone(String value) {
		this.phone = value;
	}
}
