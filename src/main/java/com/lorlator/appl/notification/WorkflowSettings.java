package com.lorlator.appl.notification;

/**
 * What a notification mail is made of: its template (the kind of notice), the user it goes to, the
 * session it tells of, the module it names and the user who asked for it.
 */
public class WorkflowSettings {

	private final String template;
	private String userId;
	private String email;
	private String familyName;
	private String department;

	public WorkflowSettings(String template) {
		this.template = template;
	}

	public String getTemplate() {
		return template;
	}

	/** The id of the user the mail goes to. */
	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	/** The key of the session the mail tells of. */
	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	/** The module the mail names. */
	public String getFamilyName() {
		return familyName;
	}

	public void setFamilyName(String familyName) {
		this.familyName = familyName;
	}

	/** The id of the user who asked for the mail. */
	public String getDepartment() {
		return department;
	}

	public void setDepartment(String department) {
		this.department = department;
	}
}
