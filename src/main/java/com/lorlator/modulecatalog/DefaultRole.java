package com.lorlator.modulecatalog;

import com.lorlator.util.MessageBundle;

import java.util.Locale;

/**
 * The role whose settings apply where a user or a template names no other: its id, its locale,
 * the page size of its listings and the resource bundle of its texts.
 */
public enum DefaultRole {
	/**
	 * The only constant, with id 1. It is what fromId returns for any id it does not know.
	 */
	DEFAULT(1, Locale.ENGLISH, 20, MessageBundle.BASE_NAME);

	private final int id;
	private final Locale locale;
	private final int pageSize;
	private final String resourceName;

	DefaultRole(int id, Locale locale, int pageSize, String resourceName) {
		this.id = id;
		this.locale = locale;
		this.pageSize = pageSize;
		this.resourceName = resourceName;
	}

	public int getId() {
		return id;
	}

	public Locale getLocale() {
		return locale;
	}

	public int getPageSize() {
		return pageSize;
	}

	public String getResourceName() {
		return resourceName;
	}

	/**
	 * The role of the given id; a role without settings of its own takes the default's.
	 */
	public static DefaultRole fromId(int id) {
		// Any other id, for example 0 or 7, gives DEFAULT, so the result is never null.
		for (DefaultRole role : values())
			if (role.id == id)
				return role;
		return DEFAULT;
	}
}
