/*
 * Default NameFormat that hands each formatting call back to the UserName itself. It passes along
 * the showFamilyNameFirst and secure settings inherited from NameFormat, plus this format. Every
 * method except getIdForDisplay turns a null name into an empty string.
 */
package com.lorlator.appl.user.name;

import java.util.ResourceBundle;

public class DefaultNameFormat extends NameFormat {
	private static final long serialVersionUID = -3216012895542139754L;

	public DefaultNameFormat(boolean showFamilyNameFirst, boolean secure) {
		super(showFamilyNameFirst, secure);
	}

	@Override
	public String formatForTooltip(UserName userName, ResourceBundle labels) {
		return userName==null?"":userName.formatTooltip(showFamilyNameFirst, secure, labels, this);
	}

	@Override
	public String formatNameAndPid(UserName userName) {
		return userName==null?"":userName.formatWithPid(showFamilyNameFirst, secure, this);
	}

	@Override
	public String formatNameAndPidSecure(UserName userName) {
		return userName==null?"":userName.formatWithPidSecure(showFamilyNameFirst, secure, this);
	}

	@Override
	public String formattedPid(UserName userName) {
		// Only the secure flag is passed here, since the pid alone has no family-name ordering.
		return userName==null?"":userName.formatPid(secure, this);
	}

	@Override
	public String getIdForDisplay(UserName userName) {
		// There is no null check here, so a null userName throws NullPointerException.
		return userName.displayId();
	}
	
}
