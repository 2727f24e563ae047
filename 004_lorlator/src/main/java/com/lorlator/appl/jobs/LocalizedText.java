package com.lorlator.appl.jobs;

import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.language.LanguageDescriptor;

import java.sql.Timestamp;

public final class LocalizedText {
	public final String code;
	public final String name;
	public final String defaultName;
	public final String description;
	public final Timestamp timestamp;
	public final Module kind;
	public final String defaultDescription;
	public final boolean active;
	public LanguageDescriptor translation;

	public LocalizedText(String code, String name, String defaultName,
			String description, Timestamp timestamp, Module mode, String defaultDescription,
			boolean active) {
		this.code = code;
		this.name = name;
		this.defaultName = defaultName;
		this.description = description;
		this.timestamp = timestamp;
		this.kind = mode;
		this.defaultDescription = defaultDescription;
		this.active = active;
	}

	/**
	 * Sets translation for this localized text entity.
	 */
	public void setTranslation(LanguageDescriptor translation) {
		this.translation = translation;
	}

	/**
	 * Returns the translated label, or the default name if there is no translation.
	 */
	public String getLabel() {
		// If translation is provided, use it, otherwise fallback to default.
		if (translation != null)
			return translation.getName();
		else
			return defaultName;
	}

	/**
	 * Returns the translated description, or the default description if there is
	 * no translation.
	 */
	public String getDescription() {
		// If translation is provided, use it, otherwise fallback to default.
		if (translation != null)
			return translation.getDescription();
		else
			return defaultDescription;
	}
}
