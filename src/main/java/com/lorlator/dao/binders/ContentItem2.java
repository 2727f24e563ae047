/*
 * Holds one object's name and description in one language, with an id, the object's id and a
 * fallback flag fixed at construction; only the language, name and description change later.
 */
package com.lorlator.dao.binders;

/**
 * The language bundle of an object in one language: its name and description.
 */
public class ContentItem2 {

	private final String id;
	private final String objectId;
	private String language;
	private final boolean fallback;
	private String name;
	private String description;

	public ContentItem2(String id, String objectId, String language, boolean fallback) {
		this.id = id;
		this.objectId = objectId;
		this.language = language;
		this.fallback = fallback;
	}

	public String getObjectId() {
		return objectId;
	}

	public String getLanguage() {
		return language;
	}

	/**
	 * Returns the same field as getLanguage, so the language also serves as the language id.
	 */
	public String getLanguageId() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
