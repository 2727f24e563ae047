package com.lorlator.appl.display2;

import com.lorlator.appl.keyfunctions.Permission;

import java.util.ResourceBundle;

/**
 * Whom a notice goes to: a role towards the user the notice is about, a chosen user, or external
 * addresses. Each has its field on the template form and its setting in the template.
 */
public enum RecipientType {

	APPROVER,
	PARTICIPANT,
	DIRECT_APPRAISER,
	HR_MANAGER,
	COURSE_INSTRUCTORS,
	SYSTEM_APPROVER,
	SYSTEM_ADMINISTRATOR,
	APPRAISER,
	SUPER_APPRAISER,
	ORG_APPROVER,
	SPECIFIC_USER,
	EXTERNAL_EMAILS;

	/** The name of its field on the template form. */
	public String getFieldName() {
		// The name comes from the constant; e.g. HR_MANAGER gives recipient_hr_manager, so
		// renaming a constant changes the form field.
		return "recipient_" + name().toLowerCase();
	}

	/** The key of its label in the messages. */
	public String getLabelKey() {
		// Likewise, HR_MANAGER gives the label key recipient.hr_manager.
		return "recipient." + name().toLowerCase();
	}

	public String getLabel(ResourceBundle bundle) {
		// Throws MissingResourceException where the bundle lacks the key.
		return bundle.getString(getLabelKey());
	}

	/** Its setting in the given template (to, cc or bcc; empty for none). */
	public String getSetting(Permission template) {
		return template.getRecipientSetting(this);
	}
}
