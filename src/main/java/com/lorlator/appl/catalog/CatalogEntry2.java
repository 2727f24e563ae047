package com.lorlator.appl.catalog;

import com.lorlator.core.ContextManager;

import java.sql.Connection;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

/**
 * A course entry of a catalog: its code and name, a summary, and the hours and credits it carries.
 */
public class CatalogEntry2 {

	private final String code;
	private final String name;
	private final String summary;
	private final int hours;
	private final int credits;

	private String id;

	/** The catalog of the id (table catalogs). */
	public CatalogEntry2(String id, String code, String name, String summary, int hours, int credits) {
		// The id is set after delegating; the constructor without an id leaves it null.
		this(code, name, summary, hours, credits);
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public CatalogEntry2(String code, String name, String summary, int hours, int credits) {
		this.code = code;
		this.name = name;
		this.summary = summary;
		this.hours = hours;
		this.credits = credits;
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public String getSummary() {
		return summary;
	}

	public int getHours() {
		return hours;
	}

	public int getCredits() {
		return credits;
	}

	/**
	 * The tags named in the text a user typed (separated by commas), trimmed; in lower case when
	 * asked, as the index keeps them.
	 */
	public static Set<String> resolveTags(ContextManager context, Connection connection, boolean lowerCase,
			String tagsText, String userId) {
		// Keeps the typed order and drops repeats; with lowerCase, "Java, java" gives one tag.
		Set<String> tags = new LinkedHashSet<String>();
		// tagsText must not be null; empty text gives an empty set. Only the text and lowerCase
		// decide the result.
		for (String tag : tagsText.split(",")) {
			String name = tag.trim();
			if (!name.isEmpty()) {
				// Locale.ROOT keeps the result independent of the default locale.
				tags.add(lowerCase ? name.toLowerCase(Locale.ROOT) : name);
			}
		}
		return tags;
	}
}
