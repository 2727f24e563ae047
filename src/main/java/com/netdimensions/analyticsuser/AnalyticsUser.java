/*
 * Binds the analyticsUser root element, reading and writing its five child elements in propOrder
 * sequence under the field names. Plain getters and setters expose each part. The organization and
 * roles are nested objects, which the ObjectFactory of this package can create.
 */
package com.netdimensions.analyticsuser;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The analytics user document: a user's id, locale, assignment, organization and roles.
 */
@XmlRootElement(name = "analyticsUser")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "ntsUserId", "locale", "ntsAssignmentId", "analyticsOrg", "analyticsRoles" })
public class AnalyticsUser {

	protected String ntsUserId;
	protected String locale;
	protected String ntsAssignmentId;
	// Null when the document has no analyticsOrg element; unlike the role list inside
	// AnalyticsRoles, it is not created on demand.
	protected AnalyticsOrg analyticsOrg;
	// Likewise null when absent, so an AnalyticsRoles must be set before roles can be added
	// through its list.
	protected AnalyticsRoles analyticsRoles;

	public String getNtsUserId() {
		return ntsUserId;
	}

	public void setNtsUserId(String value) {
		this.ntsUserId = value;
	}

	public String getLocale() {
		return locale;
	}

	public void setLocale(String value) {
		this.locale = value;
	}

	public String getNtsAssignmentId() {
		return ntsAssignmentId;
	}

	public void setNtsAssignmentId(String value) {
		this.ntsAssignmentId = value;
	}

	public AnalyticsOrg getAnalyticsOrg() {
		return analyticsOrg;
	}

	public void setAnalyticsOrg(AnalyticsOrg value) {
		this.analyticsOrg = value;
	}

	public AnalyticsRoles getAnalyticsRoles() {
		return analyticsRoles;
	}

	public void setAnalyticsRoles(AnalyticsRoles value) {
		this.analyticsRoles = value;
	}
}
