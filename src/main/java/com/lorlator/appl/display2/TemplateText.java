package com.lorlator.appl.display2;

import com.lorlator.editor.Language;

import java.util.ArrayList;
import java.util.List;

/**
 * The text of a notice template in one language, as it is edited: its language, its subject and
 * body, and the languages it may still be written in.
 */
public class TemplateText {

	private int languageId;
	private String subject;
	private String body;
	/**
	 * The lists are made once and returned as they are, so callers edit them in place.
	 */
	private final List<Integer> availableLanguages = new ArrayList<Integer>();
	private int roleId;
	private int eventCode;
	private final List<Integer> events = new ArrayList<Integer>();

	public int getLanguageId() {
		return languageId;
	}

	public void setLanguageId(int languageId) {
		this.languageId = languageId;
	}

	/** Keeps the text in the default language. */
	public void useDefaultLanguage() {
		// Overwrites any language set before with the default language's id.
		languageId = Language.DEFAULT.getId();
	}

	public String getSubject() {
		return subject;
	}

	public String getBody() {
		return body;
	}

	/** The ids of the languages the text may be written in. */
	public void setRoleId(int roleId) {
		this.roleId = roleId;
	}

	public int getEventCode() {
		return eventCode;
	}

	public List<Integer> getEvents() {
		return events;
	}

	public List<Integer> getAvailableLanguages() {
		return availableLanguages;
	}
}
