/*
 * Binds the roles wrapper of an analytics user; each analyticsRole child, named after the field,
 * becomes one AnalyticsRole in the list.
 */
package com.netdimensions.analyticsuser;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * The roles of an analytics user.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "analyticsRole" })
public class AnalyticsRoles {

	protected List<AnalyticsRole> analyticsRole;

	/** The roles, a live list. */
	public List<AnalyticsRole> getAnalyticsRole() {
		// Created on first call, so a user with no roles still gets an empty, modifiable list.
		if (analyticsRole == null) {
			analyticsRole = new ArrayList<AnalyticsRole>();
		}
		return analyticsRole;
	}
}
