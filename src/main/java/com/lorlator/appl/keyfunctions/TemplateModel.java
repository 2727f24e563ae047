package com.lorlator.appl.keyfunctions;

/**
 * The content of an email template (a row of email_templates): its id, name, subject and body.
 */
public class TemplateModel {

	private final String id;
	private final String name;
	private final String subject;
	private final String body;

	/**
	 * Every field is fixed once made. A template not yet stored has a null id, and so does
	 * Permission.getId.
	 */
	public TemplateModel(String id, String name, String subject, String body) {
		this.id = id;
		this.name = name;
		this.subject = subject;
		this.body = body;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getSubject() {
		return subject;
	}

	public String getBody() {
		return body;
	}
}
