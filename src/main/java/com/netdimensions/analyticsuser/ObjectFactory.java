package com.netdimensions.analyticsuser;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * Creates the elements of the analytics user document.
 */
@XmlRegistry
public class ObjectFactory {

	/**
	 * Each method returns a new empty object, with its fields and lists unset.
	 */
	public AnalyticsOrg createAnalyticsOrg() {
		return new AnalyticsOrg();
	}

	public AnalyticsRole createAnalyticsRole() {
		return new AnalyticsRole();
	}

	public AnalyticsRoles createAnalyticsRoles() {
		return new AnalyticsRoles();
	}
}
