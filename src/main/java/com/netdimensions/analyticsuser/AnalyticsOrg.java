package com.netdimensions.analyticsuser;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * The organization of an analytics user: its code and whether it is enabled.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "orgCode", "isEnable" })
public class AnalyticsOrg {

	protected String orgCode;
	// The enabled flag is kept as text, not a boolean, so whatever the document holds is passed
	// through unchecked.
	protected String isEnable;

	public String getOrgCode() {
		return orgCode;
	}

	public void setOrgCode(String value) {
		this.orgCode = value;
	}

	public String getIsEnable() {
		return isEnable;
	}

	public void setIsEnable(String value) {
		this.isEnable = value;
	}
}
