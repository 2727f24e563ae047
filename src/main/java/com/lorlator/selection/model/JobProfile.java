package com.lorlator.selection.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A job profile as stored: its name (key), texts and flags, the scope of each kind of record it
 * counts (records, credits, grades, honors, designations, degrees), and where it came from. As a
 * profile entry its id is its name.
 */
public class JobProfile extends ProfileEntry {

	/**
	 * The name is handed to the superclass once, at construction. Assigning this field later
	 * changes getCode but not what the superclass was given.
	 */
	public String name;
	public boolean inactive;
	public boolean hidden;
	public boolean exclusionary;
	public boolean external;

	private String title;
	private String description;
	private String type;
	private String level;
	private String category;
	private boolean localeDate;
	private int delay;
	private String competencyType;
	/**
	 * Each scope starts as the shared NONE, and this class has no setters for them, so the scope
	 * getters never return null.
	 */
	private Scope recordsScope = Scope.NONE;
	private Scope creditsScope = Scope.NONE;
	private Scope gradesScope = Scope.NONE;
	private Scope honorsScope = Scope.NONE;
	private Scope designationsScope = Scope.NONE;
	private Scope degreesScope = Scope.NONE;
	private String externalId;
	private String sourceSystem;
	private String locale;
	/**
	 * The LinkedHashMap keeps the bundles in the order they were put in.
	 */
	private final Map<String, String> languageBundles = new LinkedHashMap<String, String>();
	private int catalogId;
	private String imagePath;
	private int competencyCount;

	public JobProfile(String name, String title) {
		super(name, title);
		this.name = name;
		// The title is also kept here. getTitle returns this copy, so setTitle changes what
		// getTitle returns.
		this.title = title;
	}

	@Override
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	/** Whether dates of this profile are shown in the learner's locale. */
	public boolean usesLocaleDate() {
		return localeDate;
	}

	public int getDelay() {
		return delay;
	}

	public String getCompetencyType() {
		return competencyType;
	}

	public Scope getRecordsScope() {
		return recordsScope;
	}

	public Scope getCreditsScope() {
		return creditsScope;
	}

	public Scope getGradesScope() {
		return gradesScope;
	}

	public Scope getHonorsScope() {
		return honorsScope;
	}

	public Scope getDesignationsScope() {
		return designationsScope;
	}

	public Scope getDegreesScope() {
		return degreesScope;
	}

	public String getExternalId() {
		return externalId;
	}

	public String getSourceSystem() {
		return sourceSystem;
	}

	public String getLocale() {
		return locale;
	}

	/** The title of the profile in each language it has a bundle of, by language id. */
	public Map<String, String> getLanguageBundles() {
		// This returns the map itself: changes made through it change the profile.
		return languageBundles;
	}

	/** The profile's code: its name. */
	public String getCode() {
		return name;
	}

	/** The catalog the profile is in. */
	public int getCatalogId() {
		return catalogId;
	}

	public String getImagePath() {
		return imagePath;
	}

	/** How many competencies a learner must hold to meet the profile; 0: all its mandatory ones. */
	public int getCompetencyCount() {
		return competencyCount;
	}

	/** The texts of the profile in its own language: its title and description. */
	public com.lorlator.dao.content.JobProfileContent getPrimaryBundle() {
		// A new object is built on each call, so changes to it do not reach the profile. Its
		// language is the profile's locale, which may be null.
		com.lorlator.dao.content.JobProfileContent bundle = new com.lorlator.dao.content.JobProfileContent(null, getId(), locale, false);
		bundle.setTitle(title);
		bundle.setBody(description);
		return bundle;
	}

	/** Whether learners can see the profile: it is neither inactive nor hidden. */
	public boolean isAvailable() {
		// The external and exclusionary flags play no part in availability.
		return !inactive && !hidden;
	}

	/**
	 * How far back records of one kind count: a value and the type (unit) it is given in.
	 */
	public static final class Scope {

		/** No scope set: every record counts. */
		public static final Scope NONE = new Scope(null, new ScopeType(null));

		private final String value;
		private final ScopeType type;

		public Scope(String value, ScopeType type) {
			this.value = value;
			this.type = type;
		}

		public String getValue() {
			return value;
		}

		public ScopeType getType() {
			return type;
		}
	}

	/** The type of a scope, by its stored code. */
	public static final class ScopeType {

		private final String code;

		public ScopeType(String code) {
			this.code = code;
		}

		public String getCode() {
			return code;
		}
	}
}
