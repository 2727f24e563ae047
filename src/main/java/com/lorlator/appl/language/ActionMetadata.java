package com.lorlator.appl.language;

import java.util.List;

/**
 * The texts of one language bundle of an object, as loaded for lists: the object's id, the bundle's
 * title, summary, objectives and keywords, the bundle id, its language, and whether it is the
 * object's parent (original) bundle. Kept in tables by object id and language id.
 */
public class ActionMetadata {

	private final String objectId;
	private final String title;
	private final String summary;
	private final List<String> objectives;
	private final List<String> keywords;
	private final String bundleId;
	private final String language;
	private final boolean parent;

	/**
	 * The lists are stored as given, not copied, so later changes to the caller's lists show
	 * through the getters.
	 */
	public ActionMetadata(String objectId, String title, String summary, List<String> objectives,
			List<String> keywords, String bundleId, String language, boolean parent) {
		this.objectId = objectId;
		this.title = title;
		this.summary = summary;
		this.objectives = objectives;
		this.keywords = keywords;
		this.bundleId = bundleId;
		this.language = language;
		this.parent = parent;
	}

	public String getObjectId() {
		return objectId;
	}

	public String getTitle() {
		return title;
	}

	public String getSummary() {
		return summary;
	}

	/**
	 * Returns the stored list itself; changes made through it change this object.
	 */
	public List<String> getObjectives() {
		return objectives;
	}

	public List<String> getKeywords() {
		return keywords;
	}

	public String getBundleId() {
		return bundleId;
	}

	public String getLanguage() {
		return language;
	}

	/**
	 * True only for the object's parent (original) bundle; the object's other language bundles
	 * carry false.
	 */
	public boolean isParent() {
		return parent;
	}
}
