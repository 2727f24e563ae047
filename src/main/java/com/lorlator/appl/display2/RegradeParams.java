package com.lorlator.appl.display2;

/**
 * The kinds of recipients a notification may be sent to (NotificationContext.isPermitted, RecipientList).
 */
public enum RegradeParams {
	/**
	 * Same constants as RecipientType but in another order, so ordinals differ between the two.
	 */
	EXTERNAL_EMAILS,
	COURSE_INSTRUCTORS,
	DIRECT_APPRAISER,
	HR_MANAGER,
	SPECIFIC_USER,
	PARTICIPANT,
	APPROVER,
	SYSTEM_ADMINISTRATOR,
	SYSTEM_APPROVER,
	SUPER_APPRAISER,
	ORG_APPROVER,
	APPRAISER
}
