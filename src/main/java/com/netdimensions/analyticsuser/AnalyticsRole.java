/*
 * Binds one role element, whose single child element takes its name, roleName, from the field.
 */
package com.netdimensions.analyticsuser;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * A role of an analytics user: its name.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "roleName" })
public class AnalyticsRole {

	protected String roleName;

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String value) {
		this.roleName = value;
	}
}
